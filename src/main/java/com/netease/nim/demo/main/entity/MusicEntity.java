/*
 * Holds a url and an action string through plain getters and setters, with no logic of its own.
 */
package com.netease.nim.demo.main.entity;

/**
 * 电台播放/暂停事件（EventBus）
 */
public class MusicEntity {
    private String url;
    private String action;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
