package com.netease.nim.demo.News.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the WeChat app is installed (WeChat login is offered only then). */
public class IsInstallWeChatOrAliPay {

    public static boolean isWeixinAvilible(Context context) {
        try {
            // On Android 11 and later the manifest must list this package under queries, or this
            // reports false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
