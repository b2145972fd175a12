/*
 * Stand-in for the NetEase vcloud video SDK (not served): beauty/filter effects are a GL renderer;
 * this one keeps the settings and passes the texture through unchanged.
 */
package com.netease.vcloud.video.effect;

import android.content.Context;

public class VideoEffect {
    public enum FilterType {
        none
    }

    private boolean ready;
    private int beautyLevel;
    private float filterLevel;
    private FilterType filterType = FilterType.none;

    public void init(Context context, boolean useFilter, boolean isBytesInput) {
        ready = true;
    }

    public int filterTexture(int textureId, int width, int height) {
        return textureId;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setFilterType(FilterType type) {
        filterType = type;
    }

    public void unInit() {
        ready = false;
    }
}
