/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
