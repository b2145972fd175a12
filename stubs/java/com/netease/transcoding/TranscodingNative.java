/*
 * Stand-in for the transcoder's native (JNI/FFmpeg) side, which is not here: it keeps the callback
 * and the interrupt flag, and a transcode run answers failure (-1), as no native transcoder exists.
 */
package com.netease.transcoding;

public class TranscodingNative {
    /** Progress of a native transcode run. */
    public interface NativeCallBack {
        void onProgress(int progress, int total);
    }

    private static NativeCallBack callBack;
    private static volatile boolean interrupted;

    public static void FfmpegTranscodingInit(NativeCallBack cb) {
        callBack = cb;
        interrupted = false;
    }

    /**
     * Every argument is ignored and no output file is written, and the callback stored by
     * FfmpegTranscodingInit is never called, so no progress is reported.
     */
    public static int FfmpegShortVideoProcess(boolean singleFile, String fileName, boolean multiFile, String[] files,
                                              int fileCount, boolean a6, String s7, boolean a8, String s9, int i10,
                                              boolean useAudioVolume, boolean useAudioMerge, String mixAudioFile,
                                              int loopCount, String outFile, String argI, String argF, String argY,
                                              String argFilterComplex, String filterGraph, String argMap,
                                              String videoMapLabel, String audioOutLabel, String argCv,
                                              String videoEncoder, String argPixFmt, String pixelFormat, String argBv,
                                              String bitrate, boolean useTimeCut, String argSs, String startTime,
                                              String argT, String duration, int totalDuration, boolean needTranscode,
                                              boolean useHwEnc, boolean useColourAdjust, boolean hasAudio,
                                              lsVideoMediaCodec mediaCodec) {
        return -1;
    }

    /**
     * This only sets a flag that nothing here reads, because no run is ever in progress to stop.
     */
    public static void FfmpegTranscodingInterrupt() {
        interrupted = true;
    }

    public static void FfmpegUninitTranscoding() {
        callBack = null;
    }
}
