/*
 * Static getters and setters for login data: account, token, type, phone and unique id. Each is
 * stored as a string under its own key in the private SharedPreferences file "Demo", which does
 * not vary by account. Getters return null for keys never saved. Saves use apply, so later reads
 * see the value at once while the disk write happens asynchronously.
 */
package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.demo.DemoCache;

/**
 * 云信登录信息：帐号、token、用户类型、手机号、唯一标识
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_USER_TYPE = "type";
    private static final String KEY_USER_PHONE = "phone";
    private static final String KEY_USER_UNIQUEID = "uniqueId";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveUserType(String type) {
        saveString(KEY_USER_TYPE, type);
    }

    public static void saveUserPhone(String phone) {
        saveString(KEY_USER_PHONE, phone);
    }

    public static String getUserPhone() {
        return getString(KEY_USER_PHONE);
    }

    public static void saveUserUniqueid(String uniqueId) {
        saveString(KEY_USER_UNIQUEID, uniqueId);
    }

    public static String getUserUniqueid() {
        return getString(KEY_USER_UNIQUEID);
    }

    private static void saveString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    /**
     * Opened from DemoCache.getContext() on every call, so that context must be set before any
     * method here runs.
     */
    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
