/*
 * Abstract entry point for transcoding, frame snapshots and media info, together with the
 * parameter types these calls take. Callers are expected to call init with a licence path first,
 * then VODProcess, snapShot or getMediaInfo, and unInit at the end. VODProcess and snapShot report
 * their outcome as the integer codes listed on them. TranWaterMark and TranDynamicWater hold
 * bitmaps with a start and a duration and carry package-private byte buffers. SnapshotPara
 * collects the snapshot options and the callback for each frame.
 */
package com.netease.transcoding;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 转码/截图接口，TranscodingImpl 为其实现。调用前需 init 并通过授权验证。
 */
public abstract class TranscodingAPI {

    /**
     * 初始化并校验授权文件
     *
     * @return 授权是否通过
     */
    public abstract boolean init(Context context, String licensePath);

    /**
     * 转码处理
     *
     * @return 0 成功，1 未授权，5 参数错误，6 无法创建输出目录，7 正在转码，8 源文件解析失败，
     * 9 源文件没有视频或音频，10 混音文件解析失败，11 输出尺寸过小或转码出错
     */
    public abstract int VODProcess(TranscodePara transcodePara) throws IOException;

    /**
     * 截取视频帧
     *
     * @return 0 成功，1 未授权，2 参数为空，3 文件不存在，4 截取失败
     */
    public abstract int snapShot(SnapshotPara snapshotPara) throws IOException;

    public abstract void stopVODProcess();

    public abstract MediaMetadata.MetaData getMediaInfo(String filePath) throws IOException;

    public abstract void unInit();

    /**
     * 静态水印：start 起显示 duration 毫秒
     */
    public static class TranWaterMark {
        private Bitmap bitmap;
        private int start;
        private int duration;
        /**
         * Package-private, so only classes in this package can read or fill it; the constructor
         * leaves it null.
         */
        byte[] bitmapBuffer;

        /**
         * Times are in milliseconds, as elsewhere in the transcoding parameters; start and
         * duration have no setters, so they are fixed once the object is built.
         */
        public TranWaterMark(Bitmap bitmap, int start, int duration) {
            this.bitmap = bitmap;
            this.start = start;
            this.duration = duration;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getStart() {
            return start;
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * 动态水印：按帧轮播的一组图片
     */
    public static class TranDynamicWater {
        private Bitmap[] bitmapArray;
        private int start;
        private int duration;
        /**
         * Package-private like bitmapBuffer, and null after construction because the constructor
         * does not set it.
         */
        ArrayList<byte[]> bufferArray;

        public TranDynamicWater(Bitmap[] bitmapArray, int start, int duration) {
            this.bitmapArray = bitmapArray;
            this.start = start;
            this.duration = duration;
        }

        public Bitmap[] getBitmapArray() {
            return bitmapArray;
        }

        public int getStart() {
            return start;
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * 每截到一帧回调一次
     */
    public interface SnapshotCallback {
        /**
         * VideoFrameExtractor passes index as a count from 0 in the order frames are taken.
         */
        void onFrame(Bitmap frame, int index);
    }

    /**
     * 截图参数：从 start 毫秒起每隔 interval 毫秒截一帧，共 duration 毫秒
     */
    public static class SnapshotPara {
        private String file;
        private int start;
        /**
         * Milliseconds between frames; VideoFrameExtractor takes a single frame when its interval
         * is 0 or less.
         */
        private int interval;
        private int duration;
        /**
         * VideoFrameExtractor keeps the source size when either output dimension is 0 or less.
         */
        private int outWidth;
        private int outHeight;
        private boolean sdk_record;
        private SnapshotCallback callBack;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getOutWidth() {
            return outWidth;
        }

        public void setOutWidth(int outWidth) {
            this.outWidth = outWidth;
        }

        public int getOutHeight() {
            return outHeight;
        }

        public void setOutHeight(int outHeight) {
            this.outHeight = outHeight;
        }

        public boolean isSdk_record() {
            return sdk_record;
        }

        public void setSdk_record(boolean sdk_record) {
            this.sdk_record = sdk_record;
        }

        public SnapshotCallback getCallBack() {
            return callBack;
        }

        public void setCallBack(SnapshotCallback callBack) {
            this.callBack = callBack;
        }

        @Override
        public String toString() {
            // The callback is left out of the printed text.
            return "SnapshotPara file: " + file + " start: " + start + " interval: " + interval + " duration: " + duration
                    + " outWidth: " + outWidth + " outHeight: " + outHeight + " sdk_record: " + sdk_record;
        }
    }
}
