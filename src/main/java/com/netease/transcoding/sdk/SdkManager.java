/*
 * Keeps one process-wide SdkManager, reached through Holder.INSTANCE; init stores the application
 * Context of any non-null Context and ignores null.
 */
package com.netease.transcoding.sdk;

import android.content.Context;

/**
 * SDK 全局状态：记住应用的 Context
 */
public final class SdkManager {
    public static final class Holder {
        public static final SdkManager INSTANCE = new SdkManager();
    }

    private Context context;

    private SdkManager() {
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }
}
