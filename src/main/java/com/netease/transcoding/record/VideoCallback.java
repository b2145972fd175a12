/*
 * Takes one frame's bytes with width, height and row stride, and returns an int.
 */
package com.netease.transcoding.record;

/**
 * 第三方美颜回调：处理采集到的一帧，返回处理后的纹理
 */
public interface VideoCallback {
    int onVideoCapture(byte[] data, int width, int height, int stride);
}
