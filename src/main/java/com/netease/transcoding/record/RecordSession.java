/*
 * Receives processed camera frames as a FrameListener and feeds them to a RecordEncoder that
 * writes to filePath. When the encoder answers isEnabled(2), it is started on that frame, using
 * the stored size, rate and bitrate, the frame's timestamp and the calling thread's EGL context.
 * While the encoder reports ready, each frame is then passed to its handler as messages. The
 * constructor creates the parent folders of the output path.
 */
package com.netease.transcoding.record;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.netease.transcoding.record.encoder.RecordEncoder;
import com.netease.transcoding.util.LogUtil;

import java.io.File;

final class RecordSession implements FrameListener {
    final private String tag = "RecordImpl";
    RecordEncoder encoder;
    private RecordEncoder.EncoderListener encoderListener;
    private String filePath;
    int width;
    int height;
    int frameRate;
    int bitRate;

    RecordSession(String filePath) {
        this.filePath = filePath;
        this.createDirectories(null, this.filePath);
    }

    /**
     * 递归创建文件夹
     *
     * @param directory 父文件夹，第一次调用时为null
     * @param path      路径
     */
    private boolean createDirectories(File directory, String path) {

        // Each call creates one folder and recurses on the rest, and the last segment is treated
        // as a file name. For "a/b/c.mp4", "a" is created, then "a/b", and the call on "c.mp4"
        // finds no slash and stops.
        int index = path.indexOf("/");
        if (index == -1) {
            return false;
        }

        File file;
        if (index == 0) {
            path = path.substring(index + 1, path.length());
            index = path.indexOf("/");
        }

        String folderName = path.substring(0, index);
        if (directory == null) {
            file = new File(folderName);
        } else {
            file = new File(directory.getPath() + "/" + folderName);
        }

        //如果文件夹已经存在，返回true，否则重新创建并返回创建结果
        boolean result = file.exists() || file.mkdir();
        if (!result) {
            return false;
        }

        // A path that ends right after the slash, such as "a/", stops here with no further call.
        if (index < path.length() - 1) {
            this.createDirectories(file, path.substring(index + 1, path.length()));
        }

        return true;
    }

    @Override
    public final void onFrameAvailable(int textureId, SurfaceTexture st) {
        if (this.encoder != null && this.encoder.isEnabled(2)) {
            File file = new File(this.filePath);
            RecordEncoder.EncoderConfig config;
            // The EGL context current on this thread is handed to the encoder, so frames are
            // expected on the thread that owns the GL context.
            config = new RecordEncoder.EncoderConfig(file, this.width, this.height, this.frameRate, this.bitRate, EGL14.eglGetCurrentContext(), st.getTimestamp());
            this.encoder.start(config);
            this.encoder.encoderListener = this.encoderListener;

        }

        // 将采集到的帧交给编码线程
        if (this.encoder != null && this.encoder.isEnabled(1)) {
            RecordEncoder encoder = this.encoder;
            boolean ready;
            // ready is read under encoder.lock, the same lock taken again below before the
            // timestamp message is sent.
            synchronized (encoder.lock) {
                ready = encoder.ready;
            }
            if (ready) {
                encoder.handler.sendMessage(encoder.handler.obtainMessage(3, textureId, 0, null));
            }

            RecordEncoder frameEncoder = this.encoder;
            synchronized (frameEncoder.lock) {
                if (!frameEncoder.ready) {
                    return;
                }
            }
            if (frameEncoder.transformMatrix == null) {
                frameEncoder.transformMatrix = new float[16];
            }
            st.getTransformMatrix(frameEncoder.transformMatrix);
            long timestamp = st.getTimestamp();
            // A frame whose timestamp is zero is only logged; no timestamp message is sent for it.
            if (timestamp == 0L) {
                LogUtil.instance().w("TextureMovieEncoder", "HEY: got SurfaceTexture with timestamp of zero");
            } else {
                // 时间戳拆成高32位和低32位传递
                frameEncoder.handler.sendMessage(frameEncoder.handler.obtainMessage(2, (int) (timestamp >> 32), (int) timestamp, frameEncoder.transformMatrix));
            }
        }
    }

    /**
     * A non-null listener reaches the encoder only at its next start in onFrameAvailable. Passing
     * null also detaches the listener from an existing encoder at once.
     */
    final void setEncoderListener(RecordEncoder.EncoderListener listener) {
        this.encoderListener = listener;
        if (this.encoderListener == null) {
            if (this.encoder != null) {
                this.encoder.encoderListener = null;
            }
        }
    }
}
