/*
 * Downloads a picture from a URL into an app cache folder. savePicture makes sure the target
 * folder exists and then hands an xUtils GET request the full file path, so the download is
 * written straight to that file. getDiskCachePath picks the external cache dir when external
 * storage is usable, otherwise the internal one.
 */
package com.netease.nim.demo.utils;

import android.content.Context;
import android.os.Environment;

import com.netease.nim.demo.News.Utils.ToolsUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载开屏广告图片并保存到缓存目录 xiawen/adpic 下
 */
public class SDFileHelper {
    private final Context context;

    public SDFileHelper(Context context) {
        this.context = context;
    }

    /**
     * 下载 url 的图片，保存为 xiawen/adpic/fileName
     */
    public void savePicture(final String fileName, String url) {
        // The folder is created, with its parents, before the request so xUtils can write the file
        // there.
        File dir = new File(getDiskCachePath(context) + "/xiawen/adpic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        RequestParams params = new RequestParams(url);
        // fileName is joined under the folder, so the same name reuses the same path on later
        // calls.
        params.setSaveFilePath(new File(dir, fileName).getPath());
        // The request is asynchronous; the result only reaches the log, and the caller gets no
        // callback.
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                ToolsUtils.showLog("SDFileHelper", "广告图片已保存：" + result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToolsUtils.showLog("SDFileHelper", "广告图片下载失败：" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取缓存地址
     */
    public static String getDiskCachePath(Context context) {
        // The external cache is used when storage is mounted or built in (not removable);
        // otherwise the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }
}
