/*
 * Stand-in for the player's GL renderer (a device): a render thread, the decode surface and the
 * drawer/filter settings; no GL drawing happens.
 */
package com.netease.transcoding.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.netease.vcloud.video.render.NeteaseView;

final class VideoRenderer {
    static final class Drawer {
        int width, height;

        void init(int width, int height) {
            this.width = width;
            this.height = height;
        }

        void unInit() {
        }
    }

    static final class Filter {
        float hue, saturation = 1, contrast = 1, brightness, sharpen;

        void setHue(float v) { hue = v; }
        void setSaturation(float v) { saturation = v; }
        void setContrast(float v) { contrast = v; }
        void setBrightness(float v) { brightness = v; }
        void setSharpen(float v) { sharpen = v; }
    }

    final Object lock = new Object();
    final NeteaseView view;
    Handler handler;
    SurfaceTexture surfaceTexture;
    Surface surface;
    Drawer drawer = new Drawer();
    Filter filter = new Filter();
    int videoWidth;
    int videoHeight;

    VideoRenderer(NeteaseView view) {
        this.view = view;
        HandlerThread thread = new HandlerThread("VideoRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
    }

    void runOnRenderThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
