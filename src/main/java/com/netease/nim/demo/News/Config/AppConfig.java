/*
 * Shared app-wide constants, held as implicit public static final fields of an interface: string
 * keys, a display name and avatar address, and boolean and numeric switches.
 */
package com.netease.nim.demo.News.Config;

public interface AppConfig {
    String groupId = "groupId";
    String roomId = "roomId";
    String hisTime = "hisTime";
    String jqr_name = "机器人";
    String jqr_head = "http://cdn.newsapp.example/logo.png";
    String KICK_OUT = "KICK_OUT";
    String hotNews = "hotNews";
    String latestNews = "lastestNews";
    String newsPreview = "newsPreview";
    String newsChainPreview = "newsChainPreview";
    String newsChain = "newsChain";
    String dingNews = "dingUpdated";
    String news = "news";
    String newsAudit = "newsAudit";
    String newsUrlDing = "newsUrlDing";
    String newsBoard = "newsBoard";
    String messageNews = "messageNews";
    String breakingNews = "breakingNews";
    boolean isShow = false;
    int roomNum = 15;
    String tag = "v1.2";
    /**
     * This evaluates to 10. Like every field here, it is a compile-time constant, so using classes
     * inline the value and must be recompiled after it changes.
     */
    long TimeConnect = 10 * 1;
    boolean isCanClickHead = true;
    boolean isNewApi = true;
    boolean isDebug = true;
}
