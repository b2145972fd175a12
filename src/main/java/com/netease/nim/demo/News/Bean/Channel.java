/*
 * Serializable bean of one live channel: its pull addresses, share link, name and cover image.
 * Being Serializable lets it travel in an Intent or Bundle. Every field is a String that stays
 * null until set.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

/**
 * 直播频道信息（live/10002 返回的 channel）
 */
public class Channel implements Serializable {
    /**
     * One pull address per streaming protocol: HLS here, then HTTP and RTMP.
     */
    private String hlsPullUrl;
    private String httpPullUrl;
    private String rtmpPullUrl;
    private String shareUrl;
    private String name;
    private String coverUrl;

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

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
