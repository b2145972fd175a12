/*
 * Abstract player contract: init with a list of files and a NeteaseView to render into, start,
 * pause, resume, stop and unInit for the lifecycle, and setters for volume, hue, saturation,
 * contrast, brightness and sharpening during playback.
 */
package com.netease.transcoding.player;

import android.content.Context;

import com.netease.vcloud.video.render.NeteaseView;

import java.io.IOException;

/**
 * 带色彩调节的视频播放接口，SystemMediaPlayer 为其实现
 */
public abstract class MediaPlayerAPI {
    public abstract boolean init(Context context, String[] files, NeteaseView view) throws IOException;

    public abstract boolean start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void unInit();

    public abstract void setVolume(float volume);

    public abstract void setHue(float hue);

    public abstract void setSaturation(float saturation);

    public abstract void setContrast(float contrast);

    public abstract void setBrightness(float brightness);

    public abstract void setSharpen(float sharpen);
}
