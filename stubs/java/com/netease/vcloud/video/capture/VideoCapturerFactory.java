/*
 * Stand-in for the NetEase vcloud video SDK (not served). The camera is a device: this capturer
 * keeps the requested format and camera settings and reports the camera as opened and started,
 * but it delivers no frames.
 */
package com.netease.vcloud.video.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;

public class VideoCapturerFactory {

    public static CameraVideoCapturer createCameraCapturer(boolean front, CameraVideoCapturer.CameraEventsHandler events, boolean useTexture) {
        return new Capturer(front, events);
    }

    private static final class Capturer implements CameraVideoCapturer {
        private boolean front;
        private final CameraEventsHandler events;
        private CapturerObserver observer;
        private boolean capturing;
        private int width, height, fps, zoom, exposure;

        Capturer(boolean front, CameraEventsHandler events) {
            this.front = front;
            this.events = events;
        }

        @Override
        public void initialize(Context context, CapturerObserver observer, Handler cameraHandler) {
            this.observer = observer;
        }

        @Override
        public void startCapture(int width, int height, int fps) {
            changeCaptureFormat(width, height, fps);
            capturing = true;
            if (events != null) {
                events.onCameraOpening(front ? 1 : 0);
            }
            if (observer != null) {
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public void stopCapture() {
            if (capturing) {
                capturing = false;
                if (observer != null) {
                    observer.onCapturerStopped();
                }
                if (events != null) {
                    events.onCameraClosed();
                }
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            front = !front;
            if (handler != null) {
                handler.onCameraSwitchDone(front);
            }
        }

        @Override
        public void dispose() {
            stopCapture();
            observer = null;
        }

        @Override
        public SurfaceTexture getCameraTexture() {
            return null;
        }

        @Override
        public void setAutoFocus(boolean auto) {
        }

        @Override
        public void setFocus() {
        }

        @Override
        public void setFocusArea(float x, float y, int radius) {
        }

        @Override
        public void setFocusAreaCallback(AreaFocusCallback callback) {
        }

        @Override
        public int setFlash(boolean on) {
            return 0;
        }

        @Override
        public void setZoom(int value) {
            zoom = Math.max(0, Math.min(value, getMaxZoom()));
        }

        @Override
        public int getMaxZoom() {
            return 0;
        }

        @Override
        public int getCurrentZoom() {
            return zoom;
        }

        @Override
        public void setExposureCompensation(int value) {
            exposure = Math.max(getMinExposureCompensation(), Math.min(value, getMaxExposureCompensation()));
        }

        @Override
        public int getExposureCompensation() {
            return exposure;
        }

        @Override
        public int getMaxExposureCompensation() {
            return 0;
        }

        @Override
        public int getMinExposureCompensation() {
            return 0;
        }
    }
}
