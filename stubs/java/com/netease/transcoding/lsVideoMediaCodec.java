/*
 * Stand-in for the transcoder's hardware codec / GL renderer (a device): keeps the frame size,
 * filter values and watermarks it is given; it renders nothing.
 */
package com.netease.transcoding;

import android.content.Context;

public class lsVideoMediaCodec {
    public static class GLRenderer {
        public void unInit() {
        }
    }

    public GLRenderer renderer;
    public TranscodingAPI.TranWaterMark[] waterMarks;
    public TranscodingAPI.TranDynamicWater dynamicWater;
    private int width, height;
    private float[] filter;

    public void init(Context context, int width, int height, boolean useFilter) {
        this.width = width;
        this.height = height;
        this.renderer = new GLRenderer();
    }

    public void setFilterParams(float brightness, float contrast, float saturation, float hue, float sharpenness) {
        filter = new float[]{brightness, contrast, saturation, hue, sharpenness};
    }
}
