/*
 * Per-account settings stored in a SharedPreferences file named "Demo." followed by the current
 * account, so each account keeps its own values. The notification toggle defaults to true, and the
 * status-bar config is saved and read back as a fastjson string.
 */
package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.netease.nim.demo.DemoCache;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * 用户设置：消息提醒开关、状态栏提醒配置
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /** 保存过的状态栏提醒配置，没有时为 null */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // Null means nothing has been saved yet, so callers must supply their own default.
        return json == null ? null : JSON.parseObject(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, JSON.toJSONString(config)).apply();
    }

    static SharedPreferences getSharedPreferences() {
        // The file name is taken from DemoCache.getAccount() at call time, so calls made under
        // different accounts read different files.
        return DemoCache.getContext().getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
