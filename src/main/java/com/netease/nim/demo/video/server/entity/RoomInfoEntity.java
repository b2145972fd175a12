/*
 * Serializable holder for one live room: an integer room id, a push URL and three pull URLs (HLS,
 * HTTP and RTMP). Every field is read and written only through its plain getter and setter, with
 * no checks, so the strings stay null and the id stays 0 until set.
 */
package com.netease.nim.demo.video.server.entity;

import java.io.Serializable;

/**
 * 直播间信息：房间号、推流地址、拉流地址
 */
public class RoomInfoEntity implements Serializable {
    private int roomid;
    private String pushUrl;
    private String hlsPullUrl;
    private String httpPullUrl;
    private String rtmpPullUrl;

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getHlsPullUrl() {
        return hlsPullUrl;
    }

    public void setHlsPullUrl(String hlsPullUrl) {
        this.hlsPullUrl = hlsPullUrl;
    }

    public String getHttpPullUrl() {
        return httpPullUrl;
    }

    public void setHttpPullUrl(String httpPullUrl) {
        this.httpPullUrl = httpPullUrl;
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }
}
