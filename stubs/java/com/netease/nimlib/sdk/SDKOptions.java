/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** Options passed to NIMClient.init. */
public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UserInfoProvider userInfoProvider;
    public String sdkStorageRootPath;
}
