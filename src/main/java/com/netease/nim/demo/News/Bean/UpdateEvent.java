/*
 * Event carrying one show flag, which its constructor sets.
 */
package com.netease.nim.demo.News.Bean;

public class UpdateEvent {

    public boolean isShow;

    public UpdateEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
