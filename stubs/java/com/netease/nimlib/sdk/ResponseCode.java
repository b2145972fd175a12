/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk;

/** Result codes the stand-in answers with (the app compares 808, 809, 13004, 13006, 405). */
public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EPASSWORD = 302;
    public static final int RES_FORBIDDEN = 403;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_EEXCEPTION_LENGTH = 405;
    public static final int RES_UNLOGIN = 408;
    public static final int RES_ETEAM_NOPERMISSION = 802;
    public static final int RES_ETEAM_NOT_EXIST = 803;
    public static final int RES_ETEAM_NOT_MEMBER = 804;
    public static final int RES_ETEAM_APPLY_SUCCESS = 808;
    public static final int RES_ETEAM_ALREADY_IN = 809;
    public static final int RES_CHATROOM_NOT_IN = 13002;
    public static final int RES_CHATROOM_MUTED = 13004;
    public static final int RES_CHATROOM_ROOM_MUTED = 13006;
    public static final int RES_EXCEPTION = 1000;

    private ResponseCode() {
    }
}
