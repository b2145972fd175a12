/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

import java.io.Serializable;

public class ChatRoomMember implements Serializable {
    private String roomId;
    private String account;
    private MemberType memberType;
    private String nick;
    private String avatar;
    private boolean online;
    private boolean inBlackList;
    private boolean muted;
    private boolean tempMuted;
    private long enterTime;

    public ChatRoomMember(String roomId, String account, MemberType memberType, String nick, String avatar,
                          boolean online, boolean inBlackList, boolean muted, boolean tempMuted, long enterTime) {
        this.roomId = roomId;
        this.account = account;
        this.memberType = memberType;
        this.nick = nick;
        this.avatar = avatar;
        this.online = online;
        this.inBlackList = inBlackList;
        this.muted = muted;
        this.tempMuted = tempMuted;
        this.enterTime = enterTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public void setMemberType(MemberType memberType) {
        this.memberType = memberType;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isTempMuted() {
        return tempMuted;
    }

    public long getEnterTime() {
        return enterTime;
    }
}
