/*
 * Opens the file with MediaMetadataRetriever, grabs frames at start, start + interval and so on
 * until the next time would pass start + duration or no frame comes back, scales each one when
 * asked, hands it to the callback with a running index, and releases the retriever.
 */
package com.netease.transcoding;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.netease.transcoding.util.LogUtil;

/**
 * 从视频中按间隔截取帧，缩放到输出尺寸后交给回调
 */
public class VideoFrameExtractor {

    /**
     * 从 start 毫秒起每隔 interval 毫秒截一帧，直到 start + duration；interval 不大于 0 时只截一帧。
     * outWidth/outHeight 不大于 0 时保持原尺寸。sdkRecord 为本 SDK 录制的文件，取最近的帧而非关键帧。
     *
     * @return 至少截到一帧时为 true
     */
    public static boolean extractFrames(String file, int start, int interval, int duration, int outWidth, int outHeight,
                                        boolean sdkRecord, TranscodingAPI.SnapshotCallback callback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int count = 0;
        try {
            retriever.setDataSource(file);
            int option = sdkRecord ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
            // Times stay in long milliseconds and become microseconds for getFrameAtTime; start
            // 1000, interval 500, duration 1000 takes 1000, 1500 and 2000 ms, then stops since
            // 2500 > 2000. A negative start begins at 0, but the end bound still uses the given
            // start.
            for (long t = Math.max(0, start); ; t += interval) {
                Bitmap frame = retriever.getFrameAtTime(t * 1000, option);
                // A null frame, such as one past the end of the video, ends the loop.
                if (frame == null) {
                    break;
                }
                if (outWidth > 0 && outHeight > 0) {
                    frame = Bitmap.createScaledBitmap(frame, outWidth, outHeight, true);
                }
                if (callback != null) {
                    callback.onFrame(frame, count);
                }
                count++;
                if (interval <= 0 || t + interval > start + duration) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            // After a runtime failure is logged, frames already delivered still count toward the
            // result.
            LogUtil.instance().e("VideoFrameExtractor", "extractFrames " + file + " failed", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return count > 0;
    }
}
