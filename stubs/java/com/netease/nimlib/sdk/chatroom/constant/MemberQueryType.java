/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.chatroom.constant;

/** Which members fetchRoomMembers lists: fixed members (online or not), online fixed members, or guests. */
public enum MemberQueryType {
    NORMAL, ONLINE_NORMAL, GUEST
}
