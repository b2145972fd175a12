/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.impl;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** State of the kit: options, providers and listeners the app installs. */
public final class NimUIKitImpl {
    static UIKitOptions options = new UIKitOptions();
    static CustomPushContentProvider pushContentProvider;
    static SessionEventListener sessionListener;
    static SessionCustomization teamCustomization;
    static UserInfoProvider userInfoProvider;

    private NimUIKitImpl() {
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static void setOptions(UIKitOptions o) {
        options = o == null ? new UIKitOptions() : o;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return pushContentProvider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        pushContentProvider = provider;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionCustomization getCommonTeamSessionCustomization() {
        return teamCustomization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization c) {
        teamCustomization = c;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }
}
