/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** User names and avatars of IM accounts, as the user info provider gives them. */
public class NimUserInfoCache {
    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the kit's class, this stub caches no users.
     */
    public UserInfoProvider.UserInfo getUserInfo(String account) {
        return NimUIKit.getUserInfoProvider().getUserInfo(account);
    }

    /** The name of an account, or the account itself when it has none. */
    public String getUserName(String account) {
        UserInfoProvider.UserInfo info = getUserInfo(account);
        String name = info == null ? null : info.getName();
        return name == null || name.isEmpty() ? account : name;
    }
}
