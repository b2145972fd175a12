/*
 * Mutable set of transcoding options: a Source and an Out, plus optional Crop, Scale, TimeCut,
 * Filter, MixAudio and static or dynamic watermarks, each kept in a nested class with plain
 * getters and setters. The setters neither validate nor copy, so arrays, bitmaps and callbacks
 * stay shared with the caller. Options left unset stay null. toString prints each part through its
 * own toString, gives the watermarks only as a count and the dynamic watermark only as present or
 * absent.
 */
package com.netease.transcoding;

import java.util.Arrays;

/**
 * 转码参数：源文件(必填)、输出(必填)，以及可选的裁剪、缩放、时间裁剪、滤镜、混音和水印。
 * 时间单位均为毫秒。
 */
public class TranscodePara {
    private Source source;
    private Out out;
    private Crop crop;
    private Scale scale;
    private TimeCut timeCut;
    private Filter filter;
    private MixAudio mixAudio;
    /**
     * Watermark types are nested in TranscodingAPI; toString prints both a null array and an empty
     * one as 0.
     */
    private TranscodingAPI.TranWaterMark[] waterMarks;
    private TranscodingAPI.TranDynamicWater dynamicWater;

    /**
     * Each option has its own independent getter and setter pair, so options can be set in any
     * order; getters return the stored reference itself.
     */
    public Source getSource() { return source; }
    public void setSource(Source source) { this.source = source; }
    public Out getOut() { return out; }
    public void setOut(Out out) { this.out = out; }
    public Crop getCrop() { return crop; }
    public void setCrop(Crop crop) { this.crop = crop; }
    public Scale getScale() { return scale; }
    public void setScale(Scale scale) { this.scale = scale; }
    public TimeCut getTimeCut() { return timeCut; }
    public void setTimeCut(TimeCut timeCut) { this.timeCut = timeCut; }
    public Filter getFilter() { return filter; }
    public void setFilter(Filter filter) { this.filter = filter; }
    public MixAudio getMixAudio() { return mixAudio; }
    public void setMixAudio(MixAudio mixAudio) { this.mixAudio = mixAudio; }
    public TranscodingAPI.TranWaterMark[] getWaterMarks() { return waterMarks; }
    public void setWaterMarks(TranscodingAPI.TranWaterMark[] waterMarks) { this.waterMarks = waterMarks; }
    public TranscodingAPI.TranDynamicWater getDynamicWater() { return dynamicWater; }
    public void setDynamicWater(TranscodingAPI.TranDynamicWater dynamicWater) { this.dynamicWater = dynamicWater; }

    @Override
    public String toString() {
        // Concatenation prints "null" for any unset part, so the log shows which options were
        // given.
        return "TranscodePara source: " + source + " out: " + out + " crop: " + crop + " scale: " + scale
                + " timeCut: " + timeCut + " filter: " + filter + " mixAudio: " + mixAudio
                + " waterMarks: " + (waterMarks == null ? 0 : waterMarks.length) + " dynamicWater: " + (dynamicWater != null);
    }

    /** 源文件；多个文件时拼接为 mergeWidth x mergeHeight */
    public static class Source {
        private String[] filePaths;
        private int mergeWidth;
        private int mergeHeight;
        /**
         * Defaults to 0 like the merge size.
         */
        private int videoFadeDuration;
        /**
         * Defaults to 1.0, while the other numeric fields of Source start at 0.
         */
        private float audioVolume = 1.0f;

        public String[] getFilePaths() { return filePaths; }
        public void setFilePaths(String[] filePaths) { this.filePaths = filePaths; }
        public int getMergeWidth() { return mergeWidth; }
        public void setMergeWidth(int mergeWidth) { this.mergeWidth = mergeWidth; }
        public int getMergeHeight() { return mergeHeight; }
        public void setMergeHeight(int mergeHeight) { this.mergeHeight = mergeHeight; }
        public int getVideoFadeDuration() { return videoFadeDuration; }
        public void setVideoFadeDuration(int videoFadeDuration) { this.videoFadeDuration = videoFadeDuration; }
        public float getAudioVolume() { return audioVolume; }
        public void setAudioVolume(float audioVolume) { this.audioVolume = audioVolume; }

        @Override
        public String toString() {
            return Arrays.toString(filePaths) + " merge " + mergeWidth + "x" + mergeHeight
                    + " fade " + videoFadeDuration + " volume " + audioVolume;
        }
    }

    /** 输出文件及转码进度回调 */
    public static class Out {
        private String filePath;
        private TranscodingNative.NativeCallBack callBack;

        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public TranscodingNative.NativeCallBack getCallBack() { return callBack; }
        public void setCallBack(TranscodingNative.NativeCallBack callBack) { this.callBack = callBack; }

        @Override
        public String toString() {
            // Prints only the path and leaves out the callback.
            return filePath;
        }
    }

    /**
     * Crop region given by x, y, width and height; all four default to 0 and nothing here checks
     * them against the source size.
     */
    public static class Crop {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }

        @Override
        public String toString() {
            return "x: " + x + " y: " + y + " width: " + width + " height: " + height;
        }
    }

    /** 缩放比例 (0,1)；width/height 由转码时算出 */
    public static class Scale {
        /**
         * Only ratio has accessors; width and height are public fields written directly and left
         * out of toString.
         */
        private float ratio;
        public int width;
        public int height;

        public float getRatio() { return ratio; }
        public void setRatio(float ratio) { this.ratio = ratio; }

        @Override
        public String toString() {
            return "ratio: " + ratio;
        }
    }

    /**
     * Start offset and length, in milliseconds as the class note says; both default to 0.
     */
    public static class TimeCut {
        private int start;
        private int duration;

        public int getStart() { return start; }
        public void setStart(int start) { this.start = start; }
        public int getDuration() { return duration; }
        public void setDuration(int duration) { this.duration = duration; }

        @Override
        public String toString() {
            return "start: " + start + " duration: " + duration;
        }
    }

    /** 色彩调节；默认值为不调节 */
    public static class Filter {
        /**
         * The no-adjustment defaults are 0 for brightness, hue and sharpenness and 1 for contrast
         * and saturation.
         */
        private float brightness = 0;
        private float contrast = 1;
        private float hue = 0;
        private float saturation = 1;
        private float sharpenness = 0;

        public float getBrightness() { return brightness; }
        public void setBrightness(float brightness) { this.brightness = brightness; }
        public float getContrast() { return contrast; }
        public void setContrast(float contrast) { this.contrast = contrast; }
        public float getHue() { return hue; }
        public void setHue(float hue) { this.hue = hue; }
        public float getSaturation() { return saturation; }
        public void setSaturation(float saturation) { this.saturation = saturation; }
        public float getSharpenness() { return sharpenness; }
        public void setSharpenness(float sharpenness) { this.sharpenness = sharpenness; }

        @Override
        public String toString() {
            return "brightness: " + brightness + " contrast: " + contrast + " hue: " + hue
                    + " saturation: " + saturation + " sharpenness: " + sharpenness;
        }
    }

    /** 背景音乐混音 */
    public static class MixAudio {
        /**
         * Audio file to mix in, null until set; mixVolume defaults to 1.0 and fadeDuration to 0
         * ms.
         */
        private String filePath;
        private float mixVolume = 1.0f;
        private int fadeDuration;

        public String getFilePath() { return filePath; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public float getMixVolume() { return mixVolume; }
        public void setMixVolume(float mixVolume) { this.mixVolume = mixVolume; }
        public int getFadeDuration() { return fadeDuration; }
        public void setFadeDuration(int fadeDuration) { this.fadeDuration = fadeDuration; }

        @Override
        public String toString() {
            return filePath + " volume " + mixVolume + " fade " + fadeDuration;
        }
    }
}
