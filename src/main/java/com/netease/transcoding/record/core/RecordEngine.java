/*
 * Starts its own HandlerThread and a Handler on that looper, which stops the encoder on message 1
 * and quits the looper on message 5. The state is set to 1 as the last step of construction, and
 * isState compares against it.
 */
package com.netease.transcoding.record.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.transcoding.record.encoder.RecordEncoder;

/**
 * 录制引擎：创建即进入录制状态(1)；在自己的线程上处理消息 1 停止编码、5 退出线程。
 */
public final class RecordEngine {
    /**
     * Volatile so reads from other threads see the latest value.
     */
    public volatile int state;
    public final Handler handler;
    public final RecordEncoder encoder = new RecordEncoder();

    public RecordEngine() {
        HandlerThread thread = new HandlerThread("RecordEngine");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    encoder.stop();
                } else if (msg.what == 5) {
                    getLooper().quit();
                }
            }
        };
        state = 1;
    }

    public boolean isState(int state) {
        return this.state == state;
    }
}
