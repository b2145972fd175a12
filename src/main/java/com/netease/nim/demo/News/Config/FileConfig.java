/*
 * Shared storage keys, file names, flags and storage paths. Most of these are compile-time
 * constants. SAVEPATH and the two paths built from it are computed at run time, when the interface
 * is first initialized.
 */
package com.netease.nim.demo.News.Config;

import android.os.Environment;

public interface FileConfig {

    String UID = "UID";
    String NAME = "NAME";
    String SEX = "SEX";
    /**
     * The key's value is "userNum", not the field name, so stored data is read and written under
     * that string.
     */
    String ACCID = "userNum";
    String PASSWORF = "PASSWORF";
    String PASSWORF_NEWS = "PASSWORF_NEWS";
    String LOGIN_NAME = "LOGIN_NAME";
    String LOGIN_NAME_NEWS = "LOGIN_NAME_NEWS";
    String DATA_BASE_NAME_XML = "YG_NEWS.XML";
    String SavePathName = "YG_NEWS/下文";
    String add_async_loading = "add_async_loadding";
    String file_up = "xw";//xw为下文的意思
    String IS_FIRST_ENTER = "IS_FIRST_ENTER";
    String IS_FIRST_USER = "IS_FIRST_USER";
    String IS_NIGHT = "IS_NIGHT";
    String IS_SHOW_AI_IMG_ONE = "IS_SHOW_AI_ONE";
    String IS_SHOW_AI_IMG_TWO = "IS_SHOW_AI_IMG_TWO";
    String BG_COLOR = "BG_COLOR";
    String ReshMyINFO = "ReshMyINFO";
    int DB_CODE = 32;
    String JPUSH_STATUS = "JPUSH_STATUS";
    String data = "data";
    String userStatus = "userStatus";
    String token = "token";
    String img = "img";
    String audio = "audio";
    String vedio = "video";
    /**
     * This calls Environment once, when the interface is initialized, and builds the root from the
     * external storage path. It is not a compile-time constant, so the first access to it or to
     * file_path or db_path initializes the interface.
     */
    String SAVEPATH = Environment.getExternalStorageDirectory().getPath() + "/YG_NEWS";
    /**
     * The trailing slash lets callers append a file name directly. db_path has no trailing slash,
     * so callers must add their own separator.
     */
    String file_path = SAVEPATH + "/file/";
    String db_path = SAVEPATH + "/DB";
    String dw = " ”";
    String txt = "txt";
    String gif = "gif";
    String DB_BASE_NAME_XML = "YG_NEWS_DB";
    String IsHasJpushTag = "IsHasJpushTag";
    String line = "line";
    String head = "head";
    String loading = "loading";
    int loading2 = 111;
    String group = "group";
}
