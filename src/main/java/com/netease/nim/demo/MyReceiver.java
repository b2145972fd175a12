/*
 * Receives JPush broadcasts, logs most of them, and turns custom messages into local
 * notifications, saved StatusInfo rows and EventBus events. For a custom message, onReceive reads
 * the title, body, content type and JSON extra, records the message id in a field, then dispatches
 * on the extra's "type" key. processCustomNotification later reads that field and the stored
 * context to build the notification. Type dispatch only runs once the YG_NEWS.XML preference
 * IS_FIRST_USER has been saved as false, and the JPUSH_STATUS preference decides whether
 * notifications are shown.
 */
package com.netease.nim.demo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.WebViewCanOpenAppActivity;
import com.netease.nim.demo.News.Bean.StatusInfo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.activity.WelcomeActivity;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;

import org.greenrobot.eventbus.EventBus;
import org.xutils.ex.DbException;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Set at the start of each onReceive so processCustomNotification, which takes no Context, can
     * reach resources and the notification service.
     */
    private Context context;
    /**
     * Set from the extra's openUrl in onReceive; processCustomNotification parses its own local
     * copy instead of reading this field.
     */
    String openUrl;
    /**
     * Message id of the latest custom message; handed to WelcomeActivity as msg_id when a
     * notification has no openUrl.
     */
    private String msg_id;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        // Branches on the broadcast action; only ACTION_MESSAGE_RECEIVED does more than log.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            ToolsUtils.showLog(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            ToolsUtils.showLog(TAG, "[MyReceiver] 接收Registration Id : " + JPushInterface.getRegistrationID(context));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String title = StringUtils.removeAnyTypeStr(bundle.getString(JPushInterface.EXTRA_TITLE));
            String content = StringUtils.removeAnyTypeStr(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String type = StringUtils.removeAnyTypeStr(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));
            String extra = StringUtils.removeAnyTypeStr(bundle.getString(JPushInterface.EXTRA_EXTRA));
            msg_id= bundle.getString(JPushInterface.EXTRA_MSG_ID);
            ToolsUtils.showLog("自定義消息", "title: " + title + "\ncontent: " + content
                    + "\ntype: " + type + "\nextra: " + extra + "\n"
            );
            // Same preferences file that MyTimeBroadcastReceiver reads.
            SharedPreferences sharedPreferences = context.getSharedPreferences("YG_NEWS.XML",
                    Context.MODE_PRIVATE);
            JSONObject jsonObject=JSONObject.parseObject(extra);
            // extra may be empty, in which case there is nothing to parse
            if (jsonObject != null) {
                openUrl=jsonObject.getString("openUrl");
                // A newsIds key stores the new_push flag persistently and mirrors it in the static
                // NimApplication.isPush, before and regardless of the first-use check below.
                if(jsonObject.containsKey("newsIds")){
                    AppSharePreferenceMgr.put(context,"new_push",true);
                    NimApplication.isPush=true;
                }
            }
            // IS_FIRST_USER defaults to true, so nothing below runs until it has been saved as
            // false; JPUSH_STATUS defaults to true, so notifications show unless false was stored.
            if (!sharedPreferences.getBoolean("IS_FIRST_USER", true)) {
                boolean is_ts = sharedPreferences.getBoolean("JPUSH_STATUS", true);
                // A non-empty extra is parsed again here, and once more inside
                // processCustomNotification.
                if(!"".equals(extra)) {
                    JSONObject jsonObject1 = JSONObject.parseObject(extra);
                    ToolsUtils.showLog("==通知==", extra + "");
                    // newsBoard, messageNews, newsChain, newsChainPreview, newsPreview and
                    // newsAudit can raise a notification; newsBoard, newsChain, hotNews,
                    // lastestNews and dingUpdated post a StatusInfo event; any other type is
                    // ignored.
                    if (jsonObject1.containsKey("type")) {
                        String inType = StringUtils.removeAnyTypeStr(jsonObject1.getString("type"));
                        if ("newsBoard".equals(inType)) {
                                // A body equal to the type name suppresses the notification, but
                                // the board event below is still posted; content "newsBoard"
                                // therefore posts only the event.
                                if (!"newsBoard".equals(content)){
                                    // An empty title is replaced by a fixed default before the
                                    // notification is built; the same substitution recurs in every
                                    // other notifying branch.
                                    if ("".equals(title)) {
                                        title = "下文";
                                    }
                                    processCustomNotification(title, content, extra, is_ts);

                                }
                                StatusInfo statusInfo = new StatusInfo();
                                statusInfo.type = "newsBoard";
                                EventBus.getDefault().post(statusInfo);
                        } else if ("messageNews".equals(inType)) {
                                // Same body check as newsBoard, but this branch posts no event.
                                if (!"messageNews".equals(content)){

                                    if ("".equals(title)) {
                                        title = "下文";
                                    }
                                    processCustomNotification(title, content, extra, is_ts);
                                }
                        } else if ("newsChain".equals(inType)) {
                            if ("".equals(title)) {
                                title = "下文";
                            }
                            // The notification is shown before, and independent of, the database
                            // check that follows.
                            processCustomNotification(title, content, extra, is_ts);
                            // With no database open, neither the save nor the EventBus post
                            // happens for a chain, unlike hotNews and the other status types,
                            // which post either way.
                            if (DemoCache.db != null) {
                                String newsType = "";
                                if (jsonObject1.containsKey("newsType")) {
                                    newsType = StringUtils.removeAnyTypeStr(jsonObject1.getString("newsType"));
                                }
                                // A missing newsType leaves the empty string, which falls to the
                                // plain newsChain branch.
                                if ("breakingNews".equals(newsType)) {
                                    StatusInfo statusInfo = new StatusInfo();
                                    statusInfo.status = 1;
                                    statusInfo.type = "breakingNews";
                                    // breakingNewsId is filled from the newsChainId key, so it
                                    // holds the same value as newsChainId.
                                    statusInfo.breakingNewsId = StringUtils.removeAnyTypeStr(jsonObject1.getString("newsChainId"));
                                    statusInfo.newsChainId = StringUtils.removeAnyTypeStr(jsonObject1.getString("newsChainId"));
                                    statusInfo.endNewsId = StringUtils.removeAnyTypeStr(jsonObject1.getString("endNewsId"));
                                    // A failed save is only logged; the event below is still
                                    // posted.
                                    try {
                                        if (DemoCache.db != null) {
                                            DemoCache.db.save(statusInfo);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(statusInfo);
                                } else {
                                    StatusInfo statusInfo = new StatusInfo();
                                    statusInfo.status = 1;
                                    statusInfo.type = "newsChain";
                                    statusInfo.newsChainId = StringUtils.removeAnyTypeStr(jsonObject1.getString("newsChainId"));
                                    try {
                                        if (DemoCache.db != null) {
                                            DemoCache.db.save(statusInfo);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(statusInfo);
                                }
                            }
                        } else if ("newsChainPreview".equals(inType)) {
                            if ("".equals(title)) {
                                title = "下文";
                            }
                            processCustomNotification(title, content, extra, is_ts);
                        } else if ("newsPreview".equals(inType)) {
                            if ("".equals(title)) {
                                title = "下文";
                            }
                            processCustomNotification(title, content, extra, is_ts);
                        } else if ("hotNews".equals(inType)) {
                            // hotNews, lastestNews and dingUpdated carry no ids: each saves a
                            // StatusInfo holding only status 1 and its type, then posts it whether
                            // or not the database exists.
                            StatusInfo statusInfo = new StatusInfo();
                            statusInfo.status = 1;
                            statusInfo.type = "hotNews";
                            if (DemoCache.db != null) {
                                try {
                                    DemoCache.db.save(statusInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            EventBus.getDefault().post(statusInfo);
                        } else if ("lastestNews".equals(inType)) {
                            StatusInfo statusInfo = new StatusInfo();
                            statusInfo.status = 1;
                            statusInfo.type = "lastestNews";
                            if (DemoCache.db != null) {
                                try {
                                    DemoCache.db.save(statusInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            EventBus.getDefault().post(statusInfo);
                        } else if ("dingUpdated".equals(inType)) {
                            StatusInfo statusInfo = new StatusInfo();
                            statusInfo.status = 1;
                            statusInfo.type = "dingUpdated";
                            if (DemoCache.db != null) {
                                try {
                                    DemoCache.db.save(statusInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            EventBus.getDefault().post(statusInfo);
                        } else if ("newsAudit".equals(inType)) {
                            if ("".equals(title)) {
                                title = "下文";
                            }
                            processCustomNotification(title, content, extra, is_ts);
                        }

                    }
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            ToolsUtils.showLog(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Notifications displayed by JPush itself are only logged here.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            ToolsUtils.showLog(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            ToolsUtils.showLog(TAG, "[MyReceiver] 用户点击打开了通知");

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            ToolsUtils.showLog(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the broadcast carries no connection extra.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            ToolsUtils.showLog(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is logged and otherwise ignored.
            ToolsUtils.showLog(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Builds and posts one local notification when isShow is true, and does nothing otherwise. The
     * custom layout shows only the logo and the content, which also serves as ticker text. extras
     * must be non-empty JSON, as the caller checks, because it is parsed again here for openUrl.
     */
    private void processCustomNotification(String title, String content, String extras, boolean isShow) {
        if (isShow) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            // 指定定制的 Notification Layout
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_custom_button);
            mRemoteViews.setImageViewResource(R.id.custom_icon, R.drawable.ic_logo);
            mRemoteViews.setTextViewText(R.id.tv_custom_content, content);
            mBuilder.setContent(mRemoteViews)
                    .setWhen(System.currentTimeMillis()).setTicker(content).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false).setSmallIcon(R.drawable.ic_logo);
            // Parsed locally from extras rather than taken from the openUrl field.
            String openUrl = JSONObject.parseObject(extras).getString("openUrl");
            // A non-empty openUrl opens the in-app web view with the cleaned URL plus an
            // inApp=true query; otherwise WelcomeActivity receives the raw extras and msg_id.
            if (!StringUtils.isEmpty(openUrl)) {
                // 增加返回到首页
                Intent intent = new Intent(context, WebViewCanOpenAppActivity.class);
                intent.putExtra("from","MyReceiver");
                intent.putExtra("url",StringUtils.removeAnyTypeStr(openUrl)+"?inApp=true");
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // The parent stack of WelcomeActivity is placed under the target, so Back from the
                // opened screen leads into the app's own stack.
                stackBuilder.addParentStack(WelcomeActivity.class);
                stackBuilder.addNextIntent(intent);
                // Request code is epoch seconds: 1,700,000,000,500 ms gives 1,700,000,000, within
                // int range, so notifications in different seconds get distinct PendingIntents,
                // while two in the same second share a code and FLAG_UPDATE_CURRENT overwrites the
                // first one's extras.
                int num=(int) (System.currentTimeMillis()/1000);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(num,PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            }else{
                Intent resultIntent = new Intent(context, WelcomeActivity.class);
                resultIntent.putExtra("EXTRA_JPUSH", extras);
                resultIntent.putExtra("msg_id", msg_id);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context); // 创建 TaskStackBuilder
                stackBuilder.addParentStack(WelcomeActivity.class); // 添加 Back 按钮
                stackBuilder.addNextIntent(resultIntent); // 往 Back 按钮回退的栈中压入 resultIntent
                // 获取 PendingIntent，将 Intent 添加到任务栈中
                int num=(int) (System.currentTimeMillis()/1000);
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(num,PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            }
            // Tapping the notification removes it.
            mBuilder.setAutoCancel(true);
            // Sound is the app's raw msg resource, addressed by an android.resource URI built from
            // the package name and resource id.
            Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName()
                    + "/" + R.raw.msg);
            mBuilder.setSound(notificationSound);
            // Uses the same seconds value, so a second notification posted within the same second
            // replaces the first.
            int notifyId=(int) (System.currentTimeMillis()/1000);
            NotificationManager mNotificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification needs a channel; each notification gets its own channel,
            // keyed by notifyId as a string, with high importance and no badge.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel mChannel = new NotificationChannel(notifyId+"", "channel_Name", android.app.NotificationManager.IMPORTANCE_HIGH);       //传入channelId必需
                mChannel.enableLights(true);        //开启指示灯
                mChannel.enableVibration(true);      //设置是否应在显示此频道的通知时发出振动
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(notifyId+"");
            }
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

}
