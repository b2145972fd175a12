/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import stub.nim.NimCore;

/**
 * Entry point of the SDK. The Application calls init(context, loginInfo or null, options) once in
 * onCreate; services are then available from getService.
 */
public final class NIMClient {
    private NIMClient() {
    }

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimCore.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return NimCore.service(clazz);
    }

    public static void toggleNotification(boolean on) {
        NimCore.toggleNotification(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimCore.statusConfig(config);
    }
}
