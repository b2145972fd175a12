/*
 * Downloads an APK in the background and then opens the system installer on it. onStartCommand
 * reads the name and URL from the intent and has FileUtil create the target file. Only if that
 * succeeds does it post a progress notification and start an xUtils download into that same path.
 * onLoading updates the notification directly, while onSuccess and onError post messages to a
 * Handler that ends the notification, starts the install and stops the service.
 */
package com.netease.nim.demo.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import java.text.NumberFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.DownInter;
import com.netease.nim.demo.News.Utils.DownloadCallback;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import java.io.File;
import java.util.concurrent.Executor;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载到文件　　
 * 提示安装
 * APK下载服务
 */
public class UpdateService extends Service implements DownInter {
    private NotificationManager notificationManager;// 状态栏通知
    private String app_name;
    private static String down_url;
    private Notification.Builder builder;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_LOADING = 2;
    private static final int MAX_DOWNLOAD_THREAD   = 2;
    private static final int NO_3 = 3;

    /**
     * 读取安装包app名称和下载地址，开始下载
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a service with a null intent; with no extras to read, the service
        // stops at once and asks not to be restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        app_name = intent.getStringExtra("Key_App_Name");
        app_name = StringUtils.removeAnyTypeStr(app_name);
        down_url = intent.getStringExtra("Key_Down_Url");
        down_url = StringUtils.removeAnyTypeStr(down_url);
        // createFile sets the static FileUtil.isCreateFileSucess and updateFile, which are read
        // right after this call and again in installApk.
        FileUtil.createFile(app_name);
        if(FileUtil.isCreateFileSucess){
            createNotification();
            createThread();
        }else{
            Toast.makeText(this, R.string.insert_card, Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 安装apk
    private void installApk() {
        // 关闭通知栏
        notificationManager.cancel(NO_3);
        // 安装应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces earlier flags, so it must come before addFlags or NEW_TASK would
            // be dropped.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 在Service中启动Activity需要新任务标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 参数2 清单文件中provider节点里面的authorities ; 参数3 共享的文件，即apk包的file类
            Uri contentUri = FileProvider.getUriForFile(this,
                    "com.hm.op.yg_news.fileprovider", FileUtil.updateFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(Uri.fromFile(FileUtil.updateFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }


    /**
     * Built with no Looper, so it uses the thread that creates the service, which is the main
     * thread; the notification updates, install and stopSelf therefore run there.
     */
    private final Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:
                    DemoCache.isDowningApp = false;
                    builder.setProgress(100, 100, false);
                    builder.setContentTitle(getString(R.string.down_sucess));
                    builder.setContentText(getString(R.string.app_name) + "下载完成");
                    notificationManager.notify(NO_3, builder.build());
                    installApk();
                    stopSelf();
                    break;
                case DOWN_ERROR:
                    DemoCache.isDowningApp = false;
                    builder.setContentTitle(getString(R.string.down_fail));
                    stopSelf();
                    break;
                case DOWN_LOADING:
                    // msg.obj must be an Integer percent, since the bar maximum here is 100.
                    int currentSize = (Integer) msg.obj;
                    ToolsUtils.showLog("收到下载中", ":" + currentSize);
                    DemoCache.isDowningApp = true;
                    builder.setProgress(100, currentSize, false);
                    builder.setContentText(getString(R.string.app_name) + "下载" + currentSize + "%");
                    notificationManager.notify(NO_3, builder.build());
                    break;
            }
        }
    };

    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

    @Override
    @SuppressLint("NewApi")
    public void onLoading(long total, long current) {
        // The bar uses byte counts cast to int, while the text shows a percent: 1000 of 3000 bytes
        // gives 33.333..., which the one-fraction-digit format shows as 33.3.
        builder.setProgress((int)total, (int)current, false);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        String percent = format.format((float)current/(float)total*100);
        ToolsUtils.showLog("apk下载中",current+":"+total+":"+percent);
        builder.setContentText(getString(R.string.app_name) + "下载" + percent + "%");
        notificationManager.notify(NO_3, builder.build());
    }
    @Override
    public void onSuccess(File result) {
        Message message = new Message();
        message.what = DOWN_OK;
        handler.sendMessage(message);
    }
    @Override
    public void onError() {
        Message message = new Message();
        message.what = DOWN_ERROR;
        handler.sendMessage(message);
    }


    public void createThread(){
        // Auto-resume continues a partial file and auto-rename is off, so bytes land exactly at
        // the save path. That path is built the same way as FileUtil.updateFile, the file
        // installApk opens.
        RequestParams params = new RequestParams(down_url);
        params.setAutoResume(true);
        params.setAutoRename(false);
        //设置保存路径
        params.setSaveFilePath(FileConfig.file_path+app_name+".apk");
        //下载线程池
        params.setExecutor(executor);
        params.setCancelFast(true);
        // This service is the callback's DownInter, which is how onLoading, onSuccess and onError
        // here can be reached from it.
        DownloadCallback callback = new DownloadCallback(this);
        x.http().get(params, callback);
    }

    /**
     * 创建状态栏信息
     */
    public void createNotification() {
        // Must run before createThread, because the download's callbacks reuse this builder and
        // notificationManager.
        builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setContentTitle(getString(R.string.app_name) + "更新");
        builder.setContentText(getString(R.string.app_name) + "正在下载中...");
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NO_3, builder.build());
        // Set after the first notify, so the progress bar appears only from the next repost.
        builder.setProgress(100, 0, false);
    }

}
