/*
 * Stand-in for the NetEase vcloud video SDK (not served): drops frames so the kept ones do not
 * exceed the target frame rate.
 */
package com.netease.vcloud.video.capture;

import android.os.SystemClock;

public class VideoDecimator {
    private int targetFps;
    private long lastKept = -1;
    private long current;

    public void setTargetFrameRate(int fps) {
        targetFps = fps;
    }

    public void updateIncomingFrame() {
        current = SystemClock.elapsedRealtime();
    }

    public boolean dropFrame() {
        if (targetFps <= 0) {
            return false;
        }
        if (lastKept >= 0 && current - lastKept < 1000L / targetFps) {
            return true;
        }
        lastKept = current;
        return false;
    }
}
