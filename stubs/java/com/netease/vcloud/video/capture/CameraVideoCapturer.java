/*
 * Stand-in for the NetEase vcloud video SDK (not served): the camera capturer.
 */
package com.netease.vcloud.video.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;

public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraOpening(int cameraId);

        void onFirstFrameAvailable();

        void onCameraFreezed(String error);

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    interface AreaFocusCallback {
    }

    void initialize(Context context, CapturerObserver observer, Handler cameraHandler);

    void startCapture(int width, int height, int fps);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int fps);

    void switchCamera(CameraSwitchHandler handler);

    void dispose();

    SurfaceTexture getCameraTexture();

    void setAutoFocus(boolean auto);

    void setFocus();

    void setFocusArea(float x, float y, int radius);

    void setFocusAreaCallback(AreaFocusCallback callback);

    int setFlash(boolean on);

    void setZoom(int value);

    int getMaxZoom();

    int getCurrentZoom();

    void setExposureCompensation(int value);

    int getExposureCompensation();

    int getMaxExposureCompensation();

    int getMinExposureCompensation();
}
