/* Stand-in for the licence check (no licence server or signing key here): it always refuses. */
package com.netease.transcoding.auth;

import android.content.Context;

import com.netease.transcoding.util.LogUtil;

import java.io.File;

/**
 * 授权管理：init 后用授权文件验证，verified 记录结果，转码和截图只在验证通过后进行。
 * 授权文件须由发放方的签名校验，这里没有可用于校验的密钥，所以任何授权文件都不通过。
 */
public final class AuthManager {
    /**
     * Holder's INSTANCE is created on first use of Holder, giving one shared AuthManager.
     */
    public static final class Holder {
        public static final AuthManager INSTANCE = new AuthManager();
    }

    /**
     * Volatile so other threads see what verify writes; each verify call first resets it to false.
     */
    public volatile boolean verified = false;
    private Context context;

    private AuthManager() {
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, and accepts null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public boolean verify(String licensePath) {
        verified = false;
        // The two branches differ only in the logged message; verified stays false on both.
        if (licensePath == null || !new File(licensePath).isFile()) {
            LogUtil.instance().e("AuthManager", "license file not found: " + licensePath);
        } else {
            LogUtil.instance().e("AuthManager", "license not verified: " + licensePath);
        }
        return verified;
    }
}
