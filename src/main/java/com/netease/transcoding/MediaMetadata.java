/*
 * Reads a media file's metadata through Android's MediaMetadataRetriever and copies it into a
 * MetaData object of ints and booleans. parse returns null for a null path or a path that is not a
 * regular file, and also when the retriever throws a runtime exception, which it logs. Numbers
 * pass through toInt and toFloat, which turn missing or unparsable values into 0 instead of
 * failing.
 */
package com.netease.transcoding;

import android.media.MediaMetadataRetriever;

import com.netease.transcoding.util.LogUtil;

import java.io.File;

/**
 * 解析媒体文件的宽高、旋转角度、帧率、时长(毫秒)以及是否有音视频轨道
 */
public class MediaMetadata {

    public static class MetaData {
        public int width;
        public int height;
        public int rotation;
        public int fps;
        public int duration;
        public boolean hasAudio;
        public boolean hasVideo;

        @Override
        public String toString() {
            return "MetaData width: " + width + " height: " + height + " rotation: " + rotation + " fps: " + fps
                    + " duration: " + duration + " hasAudio: " + hasAudio + " hasVideo: " + hasVideo;
        }
    }

    /**
     * @return 解析结果，文件不存在或无法解析时为 null
     */
    public MetaData parse(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            MetaData data = new MetaData();
            // Track presence comes back as the string "yes"; null or any other value gives false.
            data.hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            data.hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            data.width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            data.height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            data.rotation = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            data.duration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // When the capture frame rate is absent, fps is 0; 29.97 rounds to 30.
            data.fps = Math.round(toFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)));
            return data;
        } catch (RuntimeException e) {
            LogUtil.instance().e("MediaMetadata", "parse " + path + " failed", e);
            return null;
        } finally {
            // Errors from release are swallowed, so they cannot replace the result returned or the
            // exception caught above.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int toInt(String s) {
        // Parsed as a float first, so decimal text still converts; "1920.0" gives 1920 and "abc"
        // gives 0.
        return Math.round(toFloat(s));
    }

    private static float toFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
