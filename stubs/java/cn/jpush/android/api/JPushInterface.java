/*
 * Stand-in for the JPush Android SDK (not served; no push service here). Keeps the push state
 * (stopped or not) and a registration id per app, and delivers a push the way the SDK does: as a
 * broadcast with the push action, the app's package as category and the push's extras.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Registers the app: it gets a registration id once and is told so by a REGISTRATION broadcast. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("regId", null) == null) {
            // The id is a random 18-character hex string made here without a server. The real SDK
            // gets the registration id from the JPush service.
            String regId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("regId", regId).apply();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_REGISTRATION_ID, regId);
            deliver(context, ACTION_REGISTRATION_ID, extras);
        }
    }

    /** The registration id, or "" before init registered the app. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void stopPush(Context context) {
        // In this stub this only sets a flag that deliver checks. The JPush SDK stops its push
        // service.
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Delivers a push as the SDK's broadcast to the app's receiver. Messages and notifications are
     * dropped while push is stopped; returns whether the broadcast was sent.
     */
    public static boolean deliver(Context context, String action, Bundle extras) {
        boolean isPush = ACTION_MESSAGE_RECEIVED.equals(action) || ACTION_NOTIFICATION_RECEIVED.equals(action)
                || ACTION_NOTIFICATION_OPENED.equals(action) || ACTION_RICHPUSH_CALLBACK.equals(action);
        if (isPush && isPushStopped(context)) {
            return false;
        }
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (debug) {
            android.util.Log.d("JPush", "deliver " + action + " " + extras);
        }
        context.sendBroadcast(intent);
        return true;
    }
}
