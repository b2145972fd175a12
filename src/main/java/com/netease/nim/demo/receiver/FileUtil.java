/*
 * Creates the empty .apk file that a download will fill, under FileConfig.file_path. It records
 * the outcome in static fields that UpdateService reads right after calling createFile.
 */
package com.netease.nim.demo.receiver;

import android.os.Environment;

import com.netease.nim.demo.News.Config.FileConfig;

import java.io.File;
import java.io.IOException;

/**
 * Describe:用于创建apk
 */
public class FileUtil {

    public static File updateFile = null;
    /**
     * True only if storage is mounted, the name stays inside the save folder and no exception
     * occurs; a file that already exists leaves it true.
     */
    public static boolean isCreateFileSucess;

    public static void createFile(String app_name){
        //判断sd卡是否准备好
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            isCreateFileSucess = false;
            return;
        }else{//sd卡是否可用
            isCreateFileSucess = true;
        }
        updateFile = new File(FileConfig.file_path+app_name+".apk");
        if(!isInSaveFolder(updateFile)){
            isCreateFileSucess = false;
            return;
        }
        if(!updateFile.exists()) {
            try {
                //创建文件存储新下载的app
                updateFile.getParentFile().mkdirs();
                updateFile.createNewFile();
            } catch (Exception e) {
                isCreateFileSucess = false;
                e.printStackTrace();
            }
        }
    }

    private static boolean isInSaveFolder(File file){
        try {
            // Canonical paths resolve .. segments, so a name such as ../x ends up with a different
            // parent folder and is rejected.
            File folder = new File(FileConfig.file_path + ".apk").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            return folder == null ? parent == null : folder.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }
}
