/*
 * Stand-in for the recorder's video encoder (a device): start() readies it and reports prepared
 * and started, stop() reports stopped, on its own thread; frames sent to it are not encoded.
 */
package com.netease.transcoding.record.encoder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

public class RecordEncoder {
    public interface EncoderListener {
        void onPrepared();

        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        void onRecordStopped();
    }

    public static class EncoderConfig {
        final File outputFile;
        final int width, height, frameRate, bitRate;
        final EGLContext eglContext;
        final long firstTimestamp;

        public EncoderConfig(File outputFile, int width, int height, int frameRate, int bitRate, EGLContext eglContext, long firstTimestamp) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.bitRate = bitRate;
            this.eglContext = eglContext;
            this.firstTimestamp = firstTimestamp;
        }
    }

    public final Object lock = new Object();
    public boolean ready;
    public Handler handler;
    public float[] transformMatrix;
    public volatile EncoderListener encoderListener;
    /** 2 waiting for start, 1 encoding. */
    private volatile int state = 2;

    public boolean isEnabled(int state) {
        return this.state == state;
    }

    public void start(EncoderConfig config) {
        HandlerThread thread = new HandlerThread("RecordEncoder");
        thread.start();
        handler = new Handler(thread.getLooper());
        synchronized (lock) {
            ready = true;
        }
        state = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                EncoderListener l = encoderListener;
                if (l != null) {
                    l.onPrepared();
                    l.onRecordStarted();
                }
            }
        });
    }

    public void stop() {
        if (state != 1) {
            return;
        }
        synchronized (lock) {
            ready = false;
        }
        state = 2;
        EncoderListener l = encoderListener;
        if (l != null) {
            l.onRecordStopped();
        }
        handler.getLooper().quitSafely();
    }
}
