/*
 * Initialises, in this order, the DemoCache context, xUtils, the local database, JPush and the NIM
 * client with any saved login, then the NIM UI kit and the parser for custom message attachments.
 */
package com.netease.nim.demo;

import android.app.Application;
import android.text.TextUtils;

import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化 xUtils、全局缓存、本地数据库与推送
 */
public class NimApplication extends Application {

    /** 收到了新的推送 */
    public static boolean isPush;

    /** 电台（MusicService）正在播放的地址 */
    public static String MUSIC_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        x.Ext.init(this);
        DemoCache.initDb();
        JPushInterface.init(this);
        // With null login info the client starts without signing in automatically.
        NIMClient.init(this, loginInfo(), null);
        NimUIKit.init(this);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    /** 已保存的云信帐号（自动登录），没有时为 null */
    private LoginInfo loginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both a saved account and a saved token are needed. As a side effect, the account is put
        // into DemoCache before the client is initialised.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return null;
        }
        DemoCache.setAccount(account);
        return new LoginInfo(account, token);
    }
}
