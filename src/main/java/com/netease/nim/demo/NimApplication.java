package com.netease.nim.demo;

import android.app.Application;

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
    }
}
