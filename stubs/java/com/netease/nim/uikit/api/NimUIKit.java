/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import stub.nim.NimCore;

/** Entry point of the kit. The Application calls init(context) after NIMClient.init. */
public final class NimUIKit {
    private static Context context;

    private NimUIKit() {
    }

    public static void init(Context ctx) {
        init(ctx, new UIKitOptions());
    }

    public static void init(Context ctx, UIKitOptions options) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        NimUIKitImpl.setOptions(options);
        ScreenUtil.init(context);
    }

    public static Context getContext() {
        return context;
    }

    /** Logs in through the SDK; the callback hears the outcome. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /** The signed-in account (null before login). */
    public static String getAccount() {
        return NimCore.account();
    }

    /** The provider set by the app, else one that answers from the accounts of the IM server. */
    public static UserInfoProvider getUserInfoProvider() {
        UserInfoProvider p = NimUIKitImpl.getUserInfoProvider();
        return p != null ? p : new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NimCore.userInfo(account);
            }
        };
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonTeamSessionCustomization(customization);
    }

    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class).putExtra(ContactSelectActivity.EXTRA_DATA, option);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
