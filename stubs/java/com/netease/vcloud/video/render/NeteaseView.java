/*
 * Stand-in for the NetEase vcloud video SDK (not served): the preview view. Drawing textures is
 * GL work; this SurfaceView keeps the video size and counts the frames it is given.
 */
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NeteaseView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;
    private boolean useTexture;
    private long frames;

    public NeteaseView(Context context) {
        super(context);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
    }

    public void setUseTexture() {
        useTexture = true;
    }

    public void draw(int textureId, float[] matrix, int width, int height) {
        frames++;
    }
}
