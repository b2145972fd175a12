/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomInfo implements Serializable {
    private String roomId;
    private String name;
    private String creator;
    private String announcement;
    private String broadcastUrl;
    private boolean mute;
    private int onlineUserCount;
    private Map<String, Object> extension;

    public ChatRoomInfo(String roomId, String name, String creator, String announcement, String broadcastUrl,
                        boolean mute, int onlineUserCount, Map<String, Object> extension) {
        this.roomId = roomId;
        this.name = name;
        this.creator = creator;
        this.announcement = announcement;
        this.broadcastUrl = broadcastUrl;
        this.mute = mute;
        this.onlineUserCount = onlineUserCount;
        this.extension = extension;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getCreator() {
        return creator;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getBroadcastUrl() {
        return broadcastUrl;
    }

    /** Whether the whole room is muted (only the creator and admins may speak). */
    public boolean isMute() {
        return mute;
    }

    public int getOnlineUserCount() {
        return onlineUserCount;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }
}
