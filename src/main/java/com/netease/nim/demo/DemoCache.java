/*
 * Process-wide static state shared by every screen: the application Context, the logged-in IM
 * account, the UI typeface, the local xUtils database, the current live room, the last chat-room
 * send time and an app-download flag. setContext and initDb have to run before getContext or db
 * are useful. db stays null if opening fails, which is why callers such as the news screen check
 * it before every query. It also turns IM error codes and Q&A return codes into user-facing text,
 * builds the default status-bar notification config and opens a one-key share sheet.
 */
package com.netease.nim.demo;

import android.content.Context;
import android.graphics.Typeface;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.video.server.entity.RoomInfoEntity;
import com.netease.nim.demo.main.activity.WelcomeActivity;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;

/**
 * 全局缓存：应用 Context、当前云信帐号、字体、本地数据库及几个状态
 */
public class DemoCache {

    /**
     * Always the application context (see setContext), so the static reference does not pin an
     * Activity.
     */
    private static Context context;

    /**
     * Null until setAccount runs and again after clear(); the bind screen sets it only after a
     * successful IM login.
     */
    private static String account;

    /** 界面统一使用的字体 */
    public static Typeface typeface = Typeface.DEFAULT;

    /** 本地数据库（FileConfig.DB_BASE_NAME_XML，版本 FileConfig.DB_CODE，目录 FileConfig.db_path） */
    public static DbManager db;

    /** 上一次在聊天室发言的时间 */
    public static long oldInterval;

    /** 正在下载新版本安装包 */
    public static boolean isDowningApp;

    /** 当前直播间 */
    private static RoomInfoEntity roomInfoEntity;

    public static RoomInfoEntity getRoomInfoEntity() {
        return roomInfoEntity;
    }

    public static void setRoomInfoEntity(RoomInfoEntity entity) {
        roomInfoEntity = entity;
    }

    /** 默认的状态栏消息提醒：点击打开应用 */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // A new config object on every call, so a caller that edits it does not affect later
        // callers.
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = WelcomeActivity.class;
        config.notificationSmallIconId = R.drawable.ic_logo;
        return config;
    }

    public static void clear() {
        // Only the account is reset; context, database, typeface and room info stay as they are.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Passing an Activity is fine because only its application context is kept; a null
        // argument throws here.
        DemoCache.context = context.getApplicationContext();
    }

    /** 打开本地数据库 */
    public static void initDb() {
        File dir = new File(FileConfig.db_path);
        // Creates the folder and any parents when needed; the boolean result is not checked, so a
        // failure only surfaces when the database is opened.
        dir.mkdirs();
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(FileConfig.DB_BASE_NAME_XML)
                .setDbDir(dir)
                .setDbVersion(FileConfig.DB_CODE)
                .setAllowTransaction(true)
                .setDbUpgradeListener((dbManager, oldVersion, newVersion) -> {
                    try {
                        // Any version change drops the whole database instead of migrating it, so
                        // raising FileConfig.DB_CODE wipes locally saved news, favourite and pin
                        // ids and recent chat rooms.
                        dbManager.dropDb();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        try {
            // On DbException db keeps its previous value (null on the first call) and the error is
            // only printed, so every user must null-check db.
            db = x.getDb(config);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 云信请求失败的错误码对应的提示 */
    public static String getErrCodeMsg(int code) {
        // Codes not listed fall to the default text with the raw number appended, e.g. 500 yields
        // the generic failure text followed by 500.
        switch (code) {
            case 302:
                return "帐号或密码错误";
            case 408:
                return "请求超时，请稍后重试";
            case 415:
                return "网络连接失败，请检查网络";
            case 416:
                return "操作太频繁，请稍后重试";
            case 417:
                return "帐号已在其他设备登录";
            case 422:
                return "帐号被禁用";
            case 802:
                return "没有权限";
            case 803:
                return "群不存在";
            case 804:
                return "用户不在群里";
            case 806:
                return "群人数已达上限";
            case 808:
                return "申请加入成功！";
            case 809:
                return "已经在群里";
            case 13003:
                return "聊天室不存在或已关闭";
            case 13004:
                return "您已被禁言";
            default:
                return "操作失败，错误码：" + code;
        }
    }

    /** 智能问答（腾讯 AI）返回码对应的提示 */
    public static String errStrAi(float ret, String msg) {
        // The float is truncated toward zero before matching: 16388.7 becomes 16388, and -0.4
        // becomes 0, which returns msg unchanged as a success.
        int code = (int) ret;
        if (code == 0) {
            return msg;
        }
        // Every negative code gets the same system-error text without reaching the switch.
        if (code < 0) {
            return "系统出错，请稍后重试";
        }
        switch (code) {
            case 16385:
                return "缺少 app_id 参数";
            case 16388:
                return "不合法的签名";
            case 16389:
                return "请求已过期";
            case 16394:
                return "请求过于频繁";
            case 16404:
                return "暂时无法回答这个问题";
            default:
                // Positive codes not listed pass the server's own message through.
                return msg;
        }
    }

    /** 一键分享保存好的图片：imagePath 图片，titleOrUrl 链接，text 文字 */
    public static void showShare(Context context, String imagePath, String titleOrUrl, String text) {
        OnekeyShare oks = new OnekeyShare();
        // Each call builds a fresh share sheet with client single-sign-on turned off for
        // authorization; the app name from resources is the title and titleOrUrl is its link.
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setTitleUrl(titleOrUrl);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.show(context);
    }
}
