/*
 * Stand-in for the NetEase vcloud video SDK (not served): receives the camera's frames.
 */
package com.netease.vcloud.video.capture;

import android.graphics.SurfaceTexture;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onByteBufferFrameCaptured(int textureId, byte[] data, CaptureConfig config, int width, int height, boolean isVerticalFlip, long timestamp);

    void onOutputFormatRequest(int width, int height, int fps);

    void onTextureFrameCaptured(int textureId, SurfaceTexture surfaceTexture, int width, int height, int orientation, int isPortrait, boolean isFrontCam, long timestamp);
}
