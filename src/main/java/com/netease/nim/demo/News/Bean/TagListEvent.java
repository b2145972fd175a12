/*
 * Event carrying a single message string, null until set.
 */
package com.netease.nim.demo.News.Bean;

public class TagListEvent {
    public String msg;

    public TagListEvent() {
    }
}
