/*
 * Frame sink that forwards each texture frame to its RecordSession, but only while an engine is
 * set and in state 1. Before forwarding, it copies the current size, frame rate, bitrate and the
 * engine's encoder into the session, so changes take effect on the next frame.
 */
package com.netease.transcoding.record;

import android.graphics.SurfaceTexture;

import com.netease.transcoding.record.core.RecordEngine;
import com.netease.transcoding.record.encoder.RecordEncoder;

/**
 * 一次录制：录制参数和引擎；引擎处于录制状态(1)时，把帧交给 RecordSession 编码写入 outputPath
 */
final class RecordImpl implements FrameListener {
    int width;
    int height;
    int fps;
    int bitrate;
    RecordEngine engine;
    private final RecordSession session;

    RecordImpl(String outputPath) {
        this.session = new RecordSession(outputPath);
    }

    void setCallback(RecordEncoder.EncoderListener listener) {
        session.setEncoderListener(listener);
    }

    @Override
    public void onFrameAvailable(int textureId, SurfaceTexture surfaceTexture) {
        // Read once into a local, so the null check and later use see the same engine.
        RecordEngine engine = this.engine;
        if (engine == null || !engine.isState(1)) {
            return;
        }
        session.width = width;
        session.height = height;
        session.frameRate = fps;
        session.bitRate = bitrate;
        session.encoder = engine.encoder;
        session.onFrameAvailable(textureId, surfaceTexture);
    }
}
