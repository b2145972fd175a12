/*
 * Shows a new-version dialog with the given message and three choices. "Update now" starts
 * UpdateService with the app name and download URL as extras. "Later" only closes the dialog.
 * "Ignore this version" sends an empty message with what 1 to the caller's Handler, leaving the
 * handling to that caller.
 */
package com.netease.nim.demo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.receiver.UpdateService;

/**
 * 新版本提示：马上更新（后台下载，UpdateService）、稍后再说、忽略此版本（handler 收到 what==1）
 */
public class UpdateManager {
    private final Context context;
    private final String apkUrl;
    private final String msg;
    private final Handler handler;

    /**
     * The context must be able to show an AlertDialog and start a service; the handler belongs to
     * the caller and receives the ignore choice.
     */
    public UpdateManager(Context context, String apkUrl, String msg, Handler handler) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.msg = msg;
        this.handler = handler;
    }

    public void showNoticeDialog() {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(msg)
                .setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolsUtils.showMsg(context, "最新版本已在后台下载，通知栏可查看！");
                        Intent intent = new Intent(context, UpdateService.class);
                        // UpdateService reads these two extras by key, so their names must match
                        // its side.
                        intent.putExtra("Key_App_Name", context.getString(R.string.app_name));
                        intent.putExtra("Key_Down_Url", apkUrl);
                        context.startService(intent);
                    }
                })
                .setNegativeButton("稍后再说", null)
                .setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the what code 1 is sent, with no URL or version attached.
                        handler.sendEmptyMessage(1);
                    }
                })
                .show();
    }
}
