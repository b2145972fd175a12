/*
 * Stand-in for the recorder's offscreen GL texture target (a device): keeps its size and state.
 */
package com.netease.transcoding.util;

public class TextureRecorder {
    private int width, height;
    private boolean started;

    public static TextureRecorder create() {
        return new TextureRecorder();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void start() {
        started = true;
    }

    public void release() {
        started = false;
    }
}
