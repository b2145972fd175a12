/*
 * Holds stream-publishing settings as public mutable fields, defaulting to standard definition,
 * filter on, beauty off, video and audio on.
 */
package com.netease.nim.demo.video.livestreaming;

import java.io.Serializable;

/**
 * 推流设置
 */
public class PublishParam implements Serializable{
    public String pushUrl = null;     // 推流url
    public String definition = "SD";  // 流清晰度
    public boolean useFilter = true;
    // 美颜效果
    public boolean faceBeauty = false;
    public boolean openVideo = true;
    public boolean openAudio = true;
}
