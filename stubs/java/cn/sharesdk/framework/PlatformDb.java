/*
 * Stand-in for ShareSDK (not served): the account data a platform keeps after an authorisation.
 * The stand-in has no sign-in service; the user id, token and name come from the platform name.
 */
package cn.sharesdk.framework;

import java.util.UUID;

public class PlatformDb {
    private final String platformName;
    private String userId;
    private String token;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void authorize() {
        userId = UUID.nameUUIDFromBytes(("user:" + platformName).getBytes()).toString().replace("-", "");
        token = UUID.nameUUIDFromBytes(("token:" + platformName + ":" + System.nanoTime()).getBytes()).toString();
    }

    void clear() {
        userId = null;
        token = null;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userId == null ? null : platformName + "_" + userId.substring(0, 6);
    }

    public String getUserIcon() {
        return userId == null ? null : "";
    }

    public String getUserGender() {
        return userId == null ? null : "";
    }
}
