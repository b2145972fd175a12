/*
 * Holds one static AudioPlayer shared by the whole process; the class cannot be instantiated.
 */
package com.netease.nim.demo.News.AppConfig;

import com.netease.nimlib.sdk.media.player.AudioPlayer;

/**
 * 全局：整个进程共用的新闻音频播放器（同一时间只播放一条）
 */
public class MainApplication {

    public static AudioPlayer audioPlayer;

    private MainApplication() {
    }
}
