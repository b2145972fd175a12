/*
 * Vitamio media controller for the video details screen; the constructor keeps the VideoView and
 * hosting Activity it was given, and setVideoName stores a display name for the video.
 */
package com.netease.nim.demo.News.ActivityUI.ItemDetails;

import android.app.Activity;
import android.content.Context;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频详情的播放控制条
 */
public class CustomMediaController extends MediaController {
    private final VideoView videoView;
    private final Activity activity;
    private String videoName;

    public CustomMediaController(Context context, VideoView videoView, Activity activity) {
        super(context);
        this.videoView = videoView;
        this.activity = activity;
    }

    public void setVideoName(String name) {
        videoName = name;
    }
}
