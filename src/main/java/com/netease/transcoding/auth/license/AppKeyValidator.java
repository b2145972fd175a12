/* Stand-in for the app-key check (no key server here): every app key is refused. */
package com.netease.transcoding.auth.license;

/**
 * AppKey 校验：AppKey 须由发放方校验，这里没有校验所需的密钥或服务，所以任何 AppKey 都不合法。
 */
public enum AppKeyValidator {
    INSTANCE;

    /**
     * Returns false for every input, null included.
     */
    public boolean isValid(String appKey) {
        return false;
    }
}
