/*
 * Builds and runs an ffmpeg command for Android video jobs from a request object. VODProcess
 * validates the request, resets the reusable argument builders and calls processShortVideo. That
 * method reads media metadata and normalises the crop, scale, time-cut, fade and audio-mix
 * settings. It then writes a -filter_complex graph as text and passes it, with the other argument
 * tokens, to TranscodingNative.FfmpegShortVideoProcess. Colour filters and bitmap watermarks never
 * enter the graph; they go to an lsVideoMediaCodec object handed to the same native call. init
 * must run first: VODProcess, snapShot and stopVODProcess return early until AuthManager reports
 * verified, and init also supplies the Context the codec object needs.
 */
package com.netease.transcoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.netease.transcoding.auth.AuthManager;
import com.netease.transcoding.util.FileUtil;
import com.netease.transcoding.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All argument builders and job state live on the instance, so one instance runs one transcoding
 * job at a time; a second VODProcess call during a job returns 7.
 */
public final class TranscodingImpl extends TranscodingAPI {
    private final String TAG = "TranscodingImpl";
    /**
     * Output path of the job inside the native call. It is set just before FfmpegShortVideoProcess
     * and reset to null in VODProcess's finally block, so stopVODProcess only deletes a file while
     * a job owns that path.
     */
    private String outFilePath;
    /**
     * Created per job only when colour filters or watermarks are requested, then passed to the
     * native call. VODProcess's finally block uninitialises its renderer and drops the reference.
     */
    private lsVideoMediaCodec mediaCodec;
    /**
     * Set by init and cleared by unInit. When it is null, processShortVideo still creates
     * mediaCodec but skips its init, filter parameters and watermark assignment.
     */
    private Context context;
    // 是否正在转码
    private volatile boolean transcoding = false;

    // 用于计算生成binary args
    private int videoFilterCount;
    /**
     * Together with videoFilterCount, counts the chained graph stages each stream gets (concat for
     * several files, crop, scale, fade, volume or mix). Each stage compares its position against
     * this count to choose an intermediate label such as [v0] or [a0], or the final [v] or [aout].
     */
    private int audioFilterCount;

    /**
     * binary args
     */
    private StringBuilder inputArgs = new StringBuilder();
    /**
     * Each builder holds one token of the native command. VODProcess clears all of them and
     * re-seeds the fixed ones at the start of every job, because the fields outlive a single job.
     */
    private StringBuilder formatArgs = new StringBuilder();
    private StringBuilder overwriteArgs = new StringBuilder();
    private StringBuilder seekArgs = new StringBuilder();
    /**
     * Filled only when a time cut applies, as 00:MM:SS built from the cut start in milliseconds;
     * otherwise it stays empty.
     */
    private StringBuilder startTime = new StringBuilder();
    private StringBuilder durationArgs = new StringBuilder();
    /**
     * Time-cut length in whole seconds as text. It is separate from the local int duration in
     * processShortVideo, which is why that method writes this.duration.
     */
    private StringBuilder duration = new StringBuilder();
    private StringBuilder videoCodecArgs = new StringBuilder();
    private StringBuilder videoEncoder = new StringBuilder();
    private StringBuilder pixelFormatArgs = new StringBuilder();
    private StringBuilder pixelFormat = new StringBuilder();
    /**
     * scaleFilter, cropFilter and padFilter hold only the filter name and '='; the numbers are
     * appended after them each time a stage is written.
     */
    private StringBuilder scaleFilter = new StringBuilder();
    private StringBuilder cropFilter = new StringBuilder();
    private StringBuilder padFilter = new StringBuilder();
    private StringBuilder bitrateArgs = new StringBuilder();
    private StringBuilder bitrate = new StringBuilder();
    private StringBuilder mapArgs = new StringBuilder();
    private StringBuilder filterComplexArgs = new StringBuilder();
    /**
     * Label of the concatenated mix-audio track, also written as the second amix input.
     */
    private StringBuilder audioLoopLabel = new StringBuilder();
    private StringBuilder audioOutLabel = new StringBuilder();
    /**
     * In multi-file mode, collects every per-file stage (fade, scale, crop and pad), not only
     * fades, and each chain ends in [voutN].
     */
    private StringBuilder videoFadeFilters = new StringBuilder();
    private StringBuilder audioFadeFilters = new StringBuilder();
    private StringBuilder videoMapLabel = new StringBuilder();
    private StringBuilder audioMapLabel = new StringBuilder();
    private StringBuilder audioOutMapLabel = new StringBuilder();
    /**
     * Concat input lists: one video label and one audio label per source file, followed by the
     * concat filter text.
     */
    private StringBuilder videoConcatFilters = new StringBuilder();
    private StringBuilder audioConcatFilters = new StringBuilder();
    private StringBuilder overlayFilter = new StringBuilder();
    private StringBuilder cropFilterName = new StringBuilder();
    /**
     * videoFilterGraph and audioFilterGraph are built separately and joined into filterGraph,
     * which leaves out the video part when no video stage is needed.
     */
    private StringBuilder videoFilterGraph = new StringBuilder();
    private StringBuilder audioFilterGraph = new StringBuilder();
    private StringBuilder filterGraph = new StringBuilder();

    public TranscodingImpl() {
    }

    @Override
    public final int VODProcess(TranscodePara transcodePara) throws IOException {
        LogUtil.instance().i(TAG, "---------------   VODProcess   ------------------ ");
        int ret;
        // Returns 1 until init has verified the license through AuthManager; no builder or file is
        // touched before this check.
        if (!AuthManager.Holder.INSTANCE.verified) {
            LogUtil.instance().e(TAG, "VODProcess but not verify : ");
            return 1;
        }

        // Returns 5 when the request has no source path list, an empty list or no output path.
        // Later code indexes getFilePaths()[0] and creates the output directory without checking
        // these again.
        if (transcodePara == null || transcodePara.getSource() == null || transcodePara.getSource().getFilePaths() == null ||
                transcodePara.getSource().getFilePaths().length == 0 ||
                transcodePara.getOut() == null || transcodePara.getOut().getFilePath() == null) {
            LogUtil.instance().e(TAG, "VODProcess transcodePara == null or source file == null or out file == null ");
            return 5;
        }

        // Returns 7 while another job on this instance is running, because the shared builders and
        // mediaCodec would be overwritten mid-job.
        if (transcoding) {
            LogUtil.instance().e(TAG, "VODProcess request cancel,transcoding now ");
            return 7;
        }

        LogUtil.instance().i(TAG, transcodePara.toString());

        // 清空堆积数据
        inputArgs.delete(0, inputArgs.length());
        formatArgs.delete(0, formatArgs.length());
        overwriteArgs.delete(0, overwriteArgs.length());
        filterComplexArgs.delete(0, filterComplexArgs.length());
        mapArgs.delete(0, mapArgs.length());
        audioOutLabel.delete(0, audioOutLabel.length());
        audioMapLabel.delete(0, audioMapLabel.length());
        audioOutMapLabel.delete(0, audioOutMapLabel.length());
        overlayFilter.delete(0, overlayFilter.length());
        cropFilterName.delete(0, cropFilterName.length());
        seekArgs.delete(0, seekArgs.length());
        startTime.delete(0, startTime.length());
        durationArgs.delete(0, durationArgs.length());
        duration.delete(0, duration.length());
        scaleFilter.delete(0, scaleFilter.length());
        cropFilter.delete(0, cropFilter.length());
        padFilter.delete(0, padFilter.length());
        videoFilterGraph.delete(0, videoFilterGraph.length());
        audioFilterGraph.delete(0, audioFilterGraph.length());
        filterGraph.delete(0, filterGraph.length());
        audioLoopLabel.delete(0, audioLoopLabel.length());
        videoMapLabel.delete(0, videoMapLabel.length());
        videoFadeFilters.delete(0, videoFadeFilters.length());
        audioFadeFilters.delete(0, audioFadeFilters.length());
        videoConcatFilters.delete(0, videoConcatFilters.length());
        audioConcatFilters.delete(0, audioConcatFilters.length());
        videoEncoder.delete(0, videoEncoder.length());
        videoCodecArgs.delete(0, videoCodecArgs.length());
        pixelFormatArgs.delete(0, pixelFormatArgs.length());
        pixelFormat.delete(0, pixelFormat.length());
        bitrateArgs.delete(0, bitrateArgs.length());
        bitrate.delete(0, bitrate.length());

        // Re-seeds the fixed tokens. bitrate, startTime and duration stay empty here and are
        // filled later only when video is re-encoded or a time cut applies.
        inputArgs.append("-i");
        formatArgs.append("-f");
        overwriteArgs.append("-y");
        filterComplexArgs.append("-filter_complex");
        mapArgs.append("-map");
        videoMapLabel.append("[v]");
        audioMapLabel.append("[a]");
        audioOutMapLabel.append("[aout]");
        overlayFilter.append("overlay");
        cropFilterName.append("crop");
        seekArgs.append("-ss");
        durationArgs.append("-t");
        scaleFilter.append("scale=");
        cropFilter.append("crop=");
        padFilter.append("pad=");
        audioLoopLabel.append("[aloop]");
        audioOutLabel.append("[aout]");
        videoCodecArgs.append("-c:v");
        videoEncoder.append("libopenh264");
        pixelFormatArgs.append("-pix_fmt");
        pixelFormat.append("yuv420p");
        bitrateArgs.append("-b:v");

        // The stage counters restart at zero, so the label choices in processShortVideo see only
        // this job's stages.
        videoFilterCount = 0;
        audioFilterCount = 0;

        String filePath = transcodePara.getOut().getFilePath();
        // Returns 6 when the output file's parent directories cannot be created. The transcoding
        // flag is not set yet, so nothing needs cleaning up.
        if (!FileUtil.createDirectories(null, filePath)) {
            LogUtil.instance().e("TranscodingImpl", "VODProcess create out file path failed : " + filePath);
            return 6;
        }

        // The flag is set only after all validation has passed. The finally block below always
        // clears it and releases native and codec state, even when processShortVideo throws.
        transcoding = true;
        try {
            ret = processShortVideo(transcodePara);
        } finally {
            outFilePath = null;
            LogUtil.instance().i(TAG, "FfmpegUninitTranscoding");
            // Native uninit runs on every exit path, including the early returns inside
            // processShortVideo that happen before FfmpegTranscodingInit is called.
            TranscodingNative.FfmpegUninitTranscoding();
            if (mediaCodec != null) {
                if (mediaCodec.renderer != null) {
                    // The renderer's unInit is called only on SDK levels above 20, but the
                    // renderer reference is dropped on every level.
                    if (Build.VERSION.SDK_INT > 20) {
                        mediaCodec.renderer.unInit();
                    }
                    mediaCodec.renderer = null;
                }
                mediaCodec = null;
            }
            transcoding = false;
        }
        return ret;
    }

    /**
     * 转码处理
     * @param transcodeObj 转码参数
     * @return 0 成功
     *                     8 源文件解析失败
     *                     9 源文件没有视频或音频
     *                     10 doShortVideoProcess tranMixAudio source {file} parse error
     *                     11 输出尺寸过小或 ffmpeg 转码出错
     * @throws IOException
     */
    private int processShortVideo(TranscodePara transcodeObj) throws IOException {
        // The use* flags record which stages this job needs. They are decided first from metadata
        // and parameters, and the graph is then written from them, so later branches read the
        // flags rather than the raw parameters.
        int ret = 0;
        MediaMetadata.MetaData metaData = null;
        boolean multiFile = false;
        boolean useTimeCut = false;
        boolean useCrop = false;
        boolean useScale = false;
        boolean useVideoFade = false;
        boolean useAudioVolume = false;
        boolean useAudioMerge = false;
        boolean useFilter = false;
        boolean needTranscode = true;

        // duration is in milliseconds throughout, since every seconds value is produced by
        // dividing by 1000. Once a time cut applies, it becomes the cut length.
        int duration = 0;
        int outWidth = 0;
        int outHeight = 0;
        int fps = 0;
        // Index of the next ffmpeg input. It is 0 while several sources are concatenated, so it
        // equals fileIndex in that loop, and 1 after a single source. Afterwards it is the first
        // input index used for the mix audio.
        int inputFileIndex = 0;
        if (transcodeObj.getSource().getFilePaths().length > 1) {
            multiFile = true;
        }
        // 源文件渐变时长为负时置 0
        if (transcodeObj.getSource().getVideoFadeDuration() < 0) {
            transcodeObj.getSource().setVideoFadeDuration(0);
        }

        // The mix file is parsed up front, so an unreadable file fails with 10 before any work
        // starts. Mixing is turned on only with a positive mix volume and an audio stream in that
        // file.
        if (transcodeObj.getMixAudio() != null) {
            String mixAudioFile = transcodeObj.getMixAudio().getFilePath();
            if (!TextUtils.isEmpty(mixAudioFile)) {
                metaData = new MediaMetadata().parse(mixAudioFile);
                if (metaData == null) {
                    LogUtil.instance().e(TAG, "doShortVideoProcess tranMixAudio source file : " + mixAudioFile + "  parse error");
                    return 10;
                }
                if (transcodeObj.getMixAudio().getMixVolume() > 0 && metaData.hasAudio) {
                    LogUtil.instance().i(TAG, "doShortVideoProcess useAudioMerge ");
                    useAudioMerge = true;
                }
            }
        }

        ArrayList<MediaMetadata.MetaData> multiFileMetaDataList = new ArrayList<>();
        // Every source must parse and carry both video and audio, otherwise the job returns 8 or 9
        // at the first failing file. Total duration is the sum of all files, and fps is the
        // highest seen.
        if (multiFile) {
            int totalFileDuration = 0;
            int totalFileFps = 0;
            for (int i = 0; i < transcodeObj.getSource().getFilePaths().length; ++i) {
                String filePath = transcodeObj.getSource().getFilePaths()[i];
                MediaMetadata.MetaData metaDataEach = new MediaMetadata().parse(filePath);
                if (metaDataEach == null) {
                    LogUtil.instance().e(TAG, "doShortVideoProcess multiFile file : " + filePath + "  parse error");
                    return 8;
                }

                LogUtil.instance().i(TAG, "parse multiFile " + i + " file: " + filePath);
                LogUtil.instance().i(TAG, metaDataEach.toString());

                // Files without an audio stream are rejected here, because the audio concat later
                // takes [N:a] from every input.
                if (!metaDataEach.hasVideo || !metaDataEach.hasAudio) {
                    LogUtil.instance().e(TAG, "doShortVideoProcess multiFile " + i + " no video or audio" + filePath);
                    return 9;
                }

                totalFileDuration += metaDataEach.duration;
                if (metaDataEach.fps > totalFileFps) {
                    totalFileFps = metaDataEach.fps;
                }

                // Width and height of files rotated by 90 or 270 degrees are swapped in the stored
                // metadata, so the fitting below works on the displayed orientation.
                if (metaDataEach.rotation == 90 || metaDataEach.rotation == 270) {
                    LogUtil.instance().w(TAG, "metaData.rotation == 90 || metaData.rotation == 270  so change width and height");
                    int temp = metaDataEach.width;
                    metaDataEach.width = metaDataEach.height;
                    metaDataEach.height = temp;
                }

                multiFileMetaDataList.add(metaDataEach);
            }

            duration = totalFileDuration;
            fps = totalFileFps;
            // Without a positive merge size, the first file's already swapped size becomes the
            // merge size; for example, a first file stored as 1920x1080 with rotation 90 gives
            // 1080x1920.
            if (transcodeObj.getSource().getMergeWidth() <= 0 || transcodeObj.getSource().getMergeHeight() <= 0) {
                transcodeObj.getSource().setMergeWidth(multiFileMetaDataList.get(0).width);
                transcodeObj.getSource().setMergeHeight(multiFileMetaDataList.get(0).height);
            }

            outWidth = transcodeObj.getSource().getMergeWidth();
            outHeight = transcodeObj.getSource().getMergeHeight();

        } else {
            MediaMetadata metaDataFetcher = new MediaMetadata();
            // Reuses metaData, which may still hold the mix file's data from above. From here on
            // it describes the source, which is why the mixing step parses the mix file again.
            metaData = metaDataFetcher.parse(transcodeObj.getSource().getFilePaths()[0]);
            if (metaData == null) {
                LogUtil.instance().e(TAG, "doShortVideoProcess single source file : " + transcodeObj.getSource().getFilePaths()[0] + "  parse error");
                return 8;
            }

            LogUtil.instance().i(TAG, "parse source file: " + transcodeObj.getSource().getFilePaths()[0]);
            LogUtil.instance().i(TAG, metaData.toString());
            if (!metaData.hasVideo || !metaData.hasAudio) {
                LogUtil.instance().e(TAG, "doShortVideoProcess single source file no video or audio " + transcodeObj.getSource().getFilePaths()[0]);
                return 9;
            }

            outWidth = metaData.width;
            outHeight = metaData.height;
            if (metaData.rotation == 90 || metaData.rotation == 270) {
                LogUtil.instance().w(TAG, "metaData.rotation == 90 || metaData.rotation == 270  so change width and height");
                int temp = outWidth;
                outWidth = metaData.height;
                outHeight = temp;
            }

            duration = metaData.duration;
            fps = metaData.fps;

            // Source volume becomes its own stage only when no mix is used; with a mix, the source
            // volume is applied inside the mix branch instead.
            if (metaData.hasAudio && transcodeObj.getSource().getAudioVolume() > 0 && !useAudioMerge) {
                useAudioVolume = true;
            }

            // The single source's video graph starts with its input label, so the first stage
            // written follows [0:v] directly, without a semicolon.
            videoFilterGraph.append("[0:v]");

            // A single-file fade needs to be shorter than the whole source; for example, a 3000 ms
            // fade on a 2000 ms file is skipped.
            if (transcodeObj.getSource().getVideoFadeDuration() > 0 && transcodeObj.getSource().getVideoFadeDuration() < duration) {
                useVideoFade = true;
            }
            // Input 0 is the source, so extra inputs such as the mix audio start at index 1.
            inputFileIndex = 1;
        }

        // Negative offsets are clamped to 0. A crop is kept only when both sides are positive and
        // strictly smaller than the frame, and the offset is then pulled back so the region fits.
        // Example: with a frame 1280 wide, a crop width of 720 at x 800 gives 1520 > 1280, so x
        // becomes 560.
        if (transcodeObj.getCrop() != null) {
            if (transcodeObj.getCrop().getX() < 0) {
                transcodeObj.getCrop().setX(0);
            }
            if (transcodeObj.getCrop().getY() < 0) {
                transcodeObj.getCrop().setY(0);
            }

            // This branch only logs; useCrop is still false here, and only the check that follows
            // sets it.
            if (transcodeObj.getCrop().getWidth() >= outWidth || transcodeObj.getCrop().getHeight() >= outHeight) {
                LogUtil.instance().w(TAG, "tranCrop width: " + transcodeObj.getCrop().getWidth() + " >= outWidth: " + outWidth + " or tranCrop height: "
                        + transcodeObj.getCrop().getHeight() + " >= outHeight: " + outHeight + "  so cancel tranCrop");
                useCrop = false;
            }
            // Any positive crop size smaller than the frame enables cropping.
            if (transcodeObj.getCrop().getWidth() > 0 && transcodeObj.getCrop().getHeight() > 0
                    && transcodeObj.getCrop().getWidth() < outWidth && transcodeObj.getCrop().getHeight() < outHeight) {
                useCrop = true;
                if (transcodeObj.getCrop().getWidth() + transcodeObj.getCrop().getX() > outWidth) {
                    transcodeObj.getCrop().setX(outWidth - transcodeObj.getCrop().getWidth());
                }

                if (transcodeObj.getCrop().getHeight() + transcodeObj.getCrop().getY() > outHeight) {
                    transcodeObj.getCrop().setY(outHeight - transcodeObj.getCrop().getHeight());
                }

                LogUtil.instance().i(TAG, "doShortVideoProcess useCrop  " + transcodeObj.getCrop().toString());
            }
        }

        if (transcodeObj.getScale() != null) {
            // Only a ratio strictly between 0 and 1 scales, so scaling can only shrink. The target
            // size comes from the crop region when cropping; for example, crop 720x720 with ratio
            // 0.5 gives 360x360, and the int cast truncates any fraction.
            if (transcodeObj.getScale().getRatio() <= 0 || transcodeObj.getScale().getRatio() >= 1) {
                LogUtil.instance().w(TAG, "tranScale ratio = " + transcodeObj.getScale().getRatio() + " so cancel tranScale");
                useScale = false;
            } else {
                int scaleSourceWidth = outWidth;
                int scaleSourceHeight = outHeight;
                if (useCrop) {
                    scaleSourceWidth = transcodeObj.getCrop().getWidth();
                    scaleSourceHeight = transcodeObj.getCrop().getHeight();
                }
                transcodeObj.getScale().width = (int) (scaleSourceWidth * transcodeObj.getScale().getRatio());
                transcodeObj.getScale().height = (int) (scaleSourceHeight * transcodeObj.getScale().getRatio());
                LogUtil.instance().i(TAG, "tranScale ratio = " + transcodeObj.getScale().getRatio() + " so set width = "
                        + transcodeObj.getScale().width + " height = " + transcodeObj.getScale().height);

                useScale = true;
            }
        }

        // A start or length outside 0..duration falls back to 0, and the length is then trimmed to
        // end at the source end. Example: duration 10000, start 8000 and length 5000 give 13000 >
        // 10000, so the length becomes 2000. A cut with length 0 is ignored.
        if (transcodeObj.getTimeCut() != null) {
            if (transcodeObj.getTimeCut().getStart() < 0 || transcodeObj.getTimeCut().getStart() > duration) {
                transcodeObj.getTimeCut().setStart(0);
            }

            if (transcodeObj.getTimeCut().getDuration() < 0 || transcodeObj.getTimeCut().getDuration() > duration) {
                transcodeObj.getTimeCut().setDuration(0);
            }

            if (transcodeObj.getTimeCut().getStart() + transcodeObj.getTimeCut().getDuration() > duration) {
                transcodeObj.getTimeCut().setDuration(duration - transcodeObj.getTimeCut().getStart());
            }

            if (transcodeObj.getTimeCut().getStart() >= 0 && transcodeObj.getTimeCut().getDuration() > 0) {
                useTimeCut = true;
                duration = transcodeObj.getTimeCut().getDuration();

                LogUtil.instance().i(TAG, "doShortVideoProcess useTimeCut  " + transcodeObj.getTimeCut().toString());
            }
        }

        // Neutral values are brightness 0, contrast 1, hue 0, saturation 1 and sharpenness 0. Any
        // other value turns on the colour filter, which goes to mediaCodec and not into the ffmpeg
        // graph.
        if (transcodeObj.getFilter() != null) {
            if (transcodeObj.getFilter().getBrightness() != 0
                    || transcodeObj.getFilter().getContrast() != 1
                    || transcodeObj.getFilter().getHue() != 0
                    || transcodeObj.getFilter().getSaturation() != 1
                    || transcodeObj.getFilter().getSharpenness() != 0) {
                useFilter = true;
                LogUtil.instance().i(TAG, "doShortVideoProcess useFilter  " + transcodeObj.getFilter().toString());
            }
        }

        // Scale takes precedence because its size was already computed from the crop region;
        // otherwise a crop alone sets the output size.
        if (useScale) {
            outWidth = transcodeObj.getScale().width;
            outHeight = transcodeObj.getScale().height;
        } else {
            if (useCrop) {
                outWidth = transcodeObj.getCrop().getWidth();
                outHeight = transcodeObj.getCrop().getHeight();
            }
        }

        LogUtil.instance().i(TAG, "finally outWidth = " + outWidth + " outHeight = " + outHeight);

        // Rejects outputs below 176x144 = 25344 pixels; for example, 160x120 = 19200 returns 11.
        // Only the area is compared, so 300x90 = 27000 passes.
        if (outWidth * outHeight < 176 * 144) {
            LogUtil.instance().e(TAG, "outWidth * outHeight < 176*144 so cancel transcode");
            return 11;
        }

        TranscodingAPI.TranWaterMark[] tranWaterMarkArray = transcodeObj.getWaterMarks();
        boolean hasWaterMark = false;
        // Entries are checked in order, and the loop stops at the first one with no bitmap, a
        // negative start or a non-positive duration, so later entries are not converted.
        // hasWaterMark is true only when at least one entry before that point was valid.
        if (tranWaterMarkArray != null && tranWaterMarkArray.length > 0) {
            for (TranscodingAPI.TranWaterMark tranWaterMark : tranWaterMarkArray) {
                Bitmap bitmap = tranWaterMark.getBitmap();
                if (bitmap == null || tranWaterMark.getStart() < 0 || tranWaterMark.getDuration() <= 0) {
                    LogUtil.instance().e(TAG, "WaterMark para error " + "bitmap:" + bitmap + " start: " + tranWaterMark.getStart() + " duration: " + tranWaterMark.getDuration());
                    break;
                }
                hasWaterMark = true;
                // An oversized watermark is rescaled to half the output width with its aspect
                // kept. The expression is evaluated left to right: outWidth 720 with an 800x400
                // bitmap gives 360, then 360*400/800 = 180.
                if (bitmap.getWidth() > outWidth || bitmap.getHeight() > outHeight) {
                    LogUtil.instance().w(TAG, "WaterMark size is bigger than video size so scale WaterMark");
                    bitmap = Bitmap.createScaledBitmap(bitmap, outWidth / 2, outWidth / 2 * bitmap
                            .getHeight() / bitmap.getWidth(), false);
                    tranWaterMark.setBitmap(bitmap);
                }

                // A heap buffer of the bitmap's byte count receives the raw pixels, and its
                // backing array is stored on the watermark for mediaCodec to use.
                ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(byteBuffer);
                tranWaterMark.bitmapBuffer = byteBuffer.array();
            }
        }

        TranscodingAPI.TranDynamicWater transcodingDynamicWater = transcodeObj.getDynamicWater();
        boolean hasDynamicWater = false;
        // Dynamic watermark frames are used only with a non-empty bitmap array, a start of at
        // least 0 and a positive duration. Each oversized frame is scaled to half the output width
        // and height, without keeping its aspect, and then copied into bufferArray in frame order.
        if (transcodingDynamicWater != null && transcodingDynamicWater.getBitmapArray() != null &&
                transcodingDynamicWater.getBitmapArray().length > 0 && transcodingDynamicWater.getStart() >= 0 && transcodingDynamicWater.getDuration() > 0) {
            hasDynamicWater = true;

            transcodingDynamicWater.bufferArray = new ArrayList<>(transcodingDynamicWater.getBitmapArray().length);
            for (int i = 0; i < transcodingDynamicWater.getBitmapArray().length; ++i) { // 绑定这一帧的ByteBuffer
                if (transcodingDynamicWater.getBitmapArray()[i].getWidth() > outWidth || transcodingDynamicWater.getBitmapArray()[i].getHeight() > outHeight) {
                    LogUtil.instance().w(TAG, "TranDynamicWater size is bigger than video size so scale TranDynamicWater");
                    transcodingDynamicWater.getBitmapArray()[i] = Bitmap.createScaledBitmap(transcodingDynamicWater.getBitmapArray()[i],
                            outWidth / 2, outHeight / 2, false);
                    LogUtil.instance().w(TAG, "TranDynamicWater reset size width: " + transcodingDynamicWater.getBitmapArray()[i].getWidth() +
                            " height: " + transcodingDynamicWater.getBitmapArray()[i].getHeight());
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(transcodingDynamicWater.getBitmapArray()[i].getByteCount());
                transcodingDynamicWater.getBitmapArray()[i].copyPixelsToBuffer(byteBuffer);
                transcodingDynamicWater.bufferArray.add(byteBuffer.array());
            }
        }

        // mediaCodec exists only for colour filter or watermark work. Its init and settings need a
        // Context, so without init the object is still passed to the native call, but none of
        // these settings are applied.
        if (useFilter || hasWaterMark || hasDynamicWater) {
            mediaCodec = new lsVideoMediaCodec();
        }

        if (mediaCodec != null && context != null) {
            mediaCodec.init(context, outWidth, outHeight, useFilter);
            if (useFilter) {
                mediaCodec.setFilterParams(transcodeObj.getFilter().getBrightness(),
                        transcodeObj.getFilter().getContrast(),
                        transcodeObj.getFilter().getSaturation(),
                        transcodeObj.getFilter().getHue(),
                        transcodeObj.getFilter().getSharpenness());
            }

            if (hasWaterMark) {
                // The whole watermark array is handed over; it is the same array whose bitmaps are
                // recycled after the native call.
                mediaCodec.waterMarks = tranWaterMarkArray;
            }
            if (hasDynamicWater) {
                mediaCodec.dynamicWater = transcodingDynamicWater;
            }
        }

        //视频滤镜逻辑 分步添加
        {
            // 有多个源文件
            if (multiFile) {
                // A concat stage counts once for each stream. For a single file without crop,
                // scale, fade, volume or mix, both counts stay 0.
                videoFilterCount++;
                audioFilterCount++;
            }
            if (useCrop) {
                videoFilterCount++;
            }
            if (useScale) {
                videoFilterCount++;
            }
            if (useVideoFade) {
                videoFilterCount++;
            }
            // Mixing replaces the plain volume stage, because the mix branch applies the source
            // volume itself; only one of the two audio stages is counted.
            if (useAudioMerge) {
                useAudioVolume = false;
                audioFilterCount++;
            }
            if (useAudioVolume) {
                audioFilterCount++;
            }
        }

        int videoFileFilterCount;
        int audioFileFilterCount;
        // Fits each source into the merge frame and writes its per-file chain into
        // videoFadeFilters, ending in [voutN] where N is the file index. It also lists each file's
        // video and audio labels for the concat stages.
        if (multiFile) {
            int fileIndex = 0;
            while (fileIndex < transcodeObj.getSource().getFilePaths().length) {
                // Counts this file's stages, so the last one writes [voutN] and earlier ones write
                // [vinnerN_I].
                int videoPaddingFilterCount = 0;
                boolean needScale = false;
                boolean needPad = false;
                boolean needOverlay = false;
                int scaleWidth = transcodeObj.getSource().getMergeWidth();
                int scaleHeight = transcodeObj.getSource().getMergeHeight();
                int padWidth = 0;
                int padHeight = 0;

                int padX = 0;
                int padY = 0;

                MediaMetadata.MetaData multiFileMetaData = multiFileMetaDataList.get(fileIndex);
                // Wider than the merge frame: the width is fitted to the merge width and the
                // height scaled in proportion. Example: merge 1280x720 with a 1000x400 source;
                // 400*1280 divides evenly by 1000, giving 1280x512, so a scale and a pad to
                // 1280x720 at offset 0:104 are written.
                if (multiFileMetaData.width * 1.0 / multiFileMetaData.height > scaleWidth * 1.0 / scaleHeight) {// 宽比合适时
                    // When the proportional height would not be a whole number, the width is
                    // raised until height*width divides evenly. Example: a 1000x420 source with
                    // merge width 1280 needs addWidth 20, giving 1300x546, with padX = 10.
                    if (multiFileMetaData.height * scaleWidth % multiFileMetaData.width != 0) {
                        scaleWidth = transcodeObj.getSource().getMergeWidth();
                        int addWidth = 0;
                        while ((scaleWidth + addWidth) * multiFileMetaData.height % multiFileMetaData.width != 0) {
                            addWidth++;
                        }
                        scaleWidth += addWidth;
                        scaleHeight = multiFileMetaData.height * scaleWidth / multiFileMetaData.width;
                        padWidth = transcodeObj.getSource().getMergeWidth();
                        padHeight = scaleHeight;

                        padX = addWidth / 2;

                        if (scaleWidth != multiFileMetaData.width) {
                            needScale = true;
                            videoPaddingFilterCount++;
                        }
                        needPad = true;
                        videoPaddingFilterCount++;
                        needOverlay = true;
                        videoPaddingFilterCount++;
                    } else {
                        scaleHeight = multiFileMetaData.height * scaleWidth / multiFileMetaData.width;
                        padWidth = transcodeObj.getSource().getMergeWidth();
                        padHeight = scaleHeight;
                        if (scaleWidth != multiFileMetaData.width) {
                            needScale = true;
                            videoPaddingFilterCount++;
                        }
                        needOverlay = true;
                        videoPaddingFilterCount++;
                    }
                } else if (multiFileMetaData.width * 1.0 / multiFileMetaData.height < scaleWidth * 1.0 / scaleHeight) {// 高比合适 求宽度缩放比例
                    // Mirrors the width case: the height is raised until width*height divides
                    // evenly by the source height, and padY is half the added height.
                    if (multiFileMetaData.width * scaleHeight % multiFileMetaData.height != 0) {
                        scaleHeight = transcodeObj.getSource().getMergeHeight();
                        int addHeight = 0;
                        while ((scaleHeight + addHeight) * multiFileMetaData.width % multiFileMetaData.height != 0) {
                            addHeight++;
                        }
                        scaleHeight += addHeight;
                        scaleWidth = multiFileMetaData.width * scaleHeight / multiFileMetaData.height;

                        padWidth = scaleWidth;
                        padHeight = transcodeObj.getSource().getMergeHeight();

                        padY = addHeight / 2;

                        if (scaleHeight != multiFileMetaData.height) {
                            needScale = true;
                            videoPaddingFilterCount++;
                        }
                        needPad = true;
                        videoPaddingFilterCount++;
                        needOverlay = true;
                        videoPaddingFilterCount++;

                    } else {
                        scaleWidth = multiFileMetaData.width * scaleHeight / multiFileMetaData.height;
                        padWidth = scaleWidth;
                        padHeight = transcodeObj.getSource().getMergeHeight();
                        if (scaleHeight != multiFileMetaData.height) {
                            needScale = true;
                            videoPaddingFilterCount++;
                        }
                        needOverlay = true;
                        videoPaddingFilterCount++;
                    }
                } else if (multiFileMetaData.width * scaleHeight == multiFileMetaData.height * scaleWidth) {//是否需要scale
                    if (multiFileMetaData.width != scaleWidth) {
                        needScale = true;
                        videoPaddingFilterCount++;
                    }
                }

                // A fade that is not shorter than this file is reset to 0 on the shared source
                // settings. It then stays off for this file and every later one, while earlier
                // files keep their fades.
                if (transcodeObj.getSource().getVideoFadeDuration() >= multiFileMetaData.duration) {
                    LogUtil.instance().w(TAG, "VideoFadeDuration >= source file duration so reset 0");
                    transcodeObj.getSource().setVideoFadeDuration(0);
                }

                if (transcodeObj.getSource().getVideoFadeDuration() > 0) {
                    videoPaddingFilterCount++;
                }

                int videoIndex = 0;
                // Fade-in starts at 0 and fade-out at (file duration - fade), both truncated to
                // whole seconds. Example: a 10500 ms file with a 2000 ms fade gives fade-out st=8
                // and d=2.
                if (transcodeObj.getSource().getVideoFadeDuration() > 0){
                    videoFadeFilters.append("[");
                    videoFadeFilters.append(inputFileIndex);
                    videoFadeFilters.append(":v" + "]");
                    videoFadeFilters.append("fade");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append("t");
                    videoFadeFilters.append("=in");
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("st");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append(0);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("d");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append(transcodeObj.getSource().getVideoFadeDuration() / 1000);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("alpha");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append(0);
                    videoFadeFilters.append(",");

                    videoFadeFilters.append("fade");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append("t");
                    videoFadeFilters.append("=out");
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("st");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append((multiFileMetaData.duration - transcodeObj.getSource().getVideoFadeDuration()) / 1000);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("d");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append(transcodeObj.getSource().getVideoFadeDuration() / 1000);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("alpha");
                    videoFadeFilters.append("=");
                    videoFadeFilters.append(0);
                    // The fade is always the first stage, so it writes [voutN] directly only when
                    // it is the only stage; otherwise it writes [vinnerN_0].
                    if (videoPaddingFilterCount - 1 > 0) {
                        videoFadeFilters.append("[vinner");
                        videoFadeFilters.append(fileIndex);
                        videoFadeFilters.append("_");
                        videoFadeFilters.append(videoIndex);
                    } else {
                        videoFadeFilters.append("[vout");
                        videoFadeFilters.append(fileIndex);
                    }

                    videoFadeFilters.append("]");
                    videoFadeFilters.append(";");
                    videoIndex++;
                }

                // Each later stage reads the previous [vinnerN_(I-1)] output, or the raw input
                // when it is first, and writes the next intermediate label or the final [voutN].
                if (needScale) {
                      if (videoIndex == 0){
                          videoFadeFilters.append("[");
                          videoFadeFilters.append(inputFileIndex);
                          videoFadeFilters.append(":v" + "]");
                      }  else {
                          videoFadeFilters.append("[");
                          videoFadeFilters.append("vinner");
                          videoFadeFilters.append(fileIndex);
                          videoFadeFilters.append("_");
                          videoFadeFilters.append(videoIndex - 1);
                          videoFadeFilters.append("]");
                      }
                      videoFadeFilters.append(scaleFilter);
                      videoFadeFilters.append(scaleWidth);
                      videoFadeFilters.append("x");
                      videoFadeFilters.append(scaleHeight);
                      if (videoIndex < videoPaddingFilterCount - 1) {
                          videoFadeFilters.append("[vinner");
                          videoFadeFilters.append(fileIndex);
                          videoFadeFilters.append("_");
                          videoFadeFilters.append(videoIndex);
                      } else {
                          videoFadeFilters.append("[vout");
                          videoFadeFilters.append(fileIndex);
                      }
                      videoFadeFilters.append("]");
                      videoFadeFilters.append(";");
                      videoIndex++;
                }

                // This stage uses the cropFilter prefix and writes
                // crop=padWidth:padHeight:padX:padY; the 1000x420 example gives
                // crop=1280:546:10:0.
                if (needPad){
                    if (videoIndex == 0){
                        videoFadeFilters.append("[");
                        videoFadeFilters.append(inputFileIndex);
                        videoFadeFilters.append(":v]");
                    }  else {
                        videoFadeFilters.append("[");
                        videoFadeFilters.append("vinner");
                        videoFadeFilters.append(fileIndex);
                        videoFadeFilters.append("_");
                        videoFadeFilters.append(videoIndex - 1);
                        videoFadeFilters.append("]");
                    }
                    videoFadeFilters.append(cropFilter);
                    videoFadeFilters.append(padWidth);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append(padHeight);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append(padX);
                    videoFadeFilters.append(":");
                    videoFadeFilters.append(padY);

                    if (videoIndex < videoPaddingFilterCount - 1) {
                        videoFadeFilters.append("[vinner");
                        videoFadeFilters.append(fileIndex);
                        videoFadeFilters.append("_");
                        videoFadeFilters.append(videoIndex);
                    } else {
                        videoFadeFilters.append("[vout");
                        videoFadeFilters.append(fileIndex);
                    }
                    videoFadeFilters.append("]");
                    videoFadeFilters.append(";");
                    videoIndex++;
                }

                // Uses the padFilter prefix to centre the image in a black frame of the merge
                // size. The offset uses the padWidth/padHeight size when the crop stage ran,
                // otherwise the scaled size; the 1000x400 example gives pad=1280:720:0:104:black.
                if (needOverlay) {
                    if (videoIndex == 0){
                        videoFadeFilters.append("[" );
                        videoFadeFilters.append(inputFileIndex);
                        videoFadeFilters.append(":v]");
                    }  else {
                        videoFadeFilters.append("[");
                        videoFadeFilters.append("vinner");
                        videoFadeFilters.append(fileIndex);
                        videoFadeFilters.append("_");
                        videoFadeFilters.append(videoIndex - 1);
                        videoFadeFilters.append("]");
                    }
                    videoFadeFilters.append(padFilter);
                    videoFadeFilters.append(transcodeObj.getSource().getMergeWidth());
                    videoFadeFilters.append(":");
                    videoFadeFilters.append(transcodeObj.getSource().getMergeHeight());
                    videoFadeFilters.append(":");
                    if (needPad) {
                        videoFadeFilters.append((transcodeObj.getSource().getMergeWidth() - padWidth) / 2);
                        videoFadeFilters.append(":");
                        videoFadeFilters.append((transcodeObj.getSource().getMergeHeight() - padHeight) / 2);
                    } else {
                        videoFadeFilters.append((transcodeObj.getSource().getMergeWidth() - scaleWidth) / 2);
                        videoFadeFilters.append(":");
                        videoFadeFilters.append((transcodeObj.getSource().getMergeHeight() - scaleHeight) / 2);
                    }
                    videoFadeFilters.append(":");
                    videoFadeFilters.append("black");

                    if (videoIndex < videoPaddingFilterCount - 1) {
                        videoFadeFilters.append("[vinner");
                        videoFadeFilters.append(fileIndex);
                        videoFadeFilters.append("_");
                        videoFadeFilters.append(videoIndex);
                    } else {
                        videoFadeFilters.append("[vout");
                        videoFadeFilters.append(fileIndex);
                    }
                    videoFadeFilters.append("]");
                    videoFadeFilters.append(";");
                    videoIndex++;
                }

                // Files with any stage feed their [voutN] output to concat, and untouched files
                // feed the raw [N:v] input. inputFileIndex equals fileIndex here because it starts
                // at 0 in multi-file mode.
                if (transcodeObj.getSource().getVideoFadeDuration() > 0 || needScale || needOverlay) {
                    videoConcatFilters.append("[vout");
                    videoConcatFilters.append(inputFileIndex);
                    videoConcatFilters.append("]");
                } else {
                    videoConcatFilters.append("[");
                    videoConcatFilters.append(inputFileIndex);
                    videoConcatFilters.append(":v]");
                }

                // The leading semicolon separates the audio graph from the video graph once the
                // two are joined.
                if (fileIndex == 0) {
                    audioConcatFilters.append(";");
                }
                audioConcatFilters.append("[");
                audioConcatFilters.append(inputFileIndex);
                audioConcatFilters.append(":a]");

                fileIndex++;
                inputFileIndex++;
            }

            // Example for two files where only the first needed a stage:
            // ...[vout0][1:v]concat=n=2:v=1:a=0[v], with [v0] in place of [v] when more video
            // stages follow.
            videoConcatFilters.append("concat=n=");
            videoConcatFilters.append(transcodeObj.getSource().getFilePaths().length);
            videoFilterGraph.append(videoFadeFilters);
            videoFilterGraph.append(videoConcatFilters);
            videoFilterGraph.append(":v=1:a=0[v");
            // [v0] is written when crop, scale or fade follow the concat, otherwise the final [v].
            // The audio concat likewise ends in [a0] or [aout].
            if (videoFilterCount - 1 > 0) {
                videoFilterGraph.append(0);
            }
            videoFilterGraph.append("]");

            audioConcatFilters.append("concat=n=");
            audioConcatFilters.append(transcodeObj.getSource().getFilePaths().length);
            audioFilterGraph.append(audioConcatFilters);
            audioFilterGraph.append(":v=0:a=1[a");
            if (audioFilterCount - 1 > 0) {
                audioFilterGraph.append(0);
                audioFilterGraph.append("]");
            } else {
                audioFilterGraph.append("out]");
            }
            // In multi-file mode one stage, the concat, is already written, so the next stage
            // reads label index 0.
            videoFileFilterCount = 1;
            audioFileFilterCount = 1;
        } else {
            audioFileFilterCount = 0;
            videoFileFilterCount = 0;
        }

        // Each optional stage reads [v(n-1)] after an earlier stage, or follows the [0:v] prefix
        // when it comes first. It writes [vn] unless it is the last counted stage, which writes
        // [v]. Example for a single file with crop and scale:
        // [0:v]crop=720:720:0:280[v0];[v0]scale=360x360[v].
        if (useCrop) {
            if (videoFileFilterCount > 0) {
                videoFilterGraph.append(";");
                videoFilterGraph.append("[v");
                videoFilterGraph.append(videoFileFilterCount - 1);
                videoFilterGraph.append("]");
            }
            videoFilterGraph.append(cropFilterName);
            videoFilterGraph.append("=");
            videoFilterGraph.append(transcodeObj.getCrop().getWidth());
            videoFilterGraph.append(":");
            videoFilterGraph.append(transcodeObj.getCrop().getHeight());
            videoFilterGraph.append(":");
            videoFilterGraph.append(transcodeObj.getCrop().getX());
            videoFilterGraph.append(":");
            videoFilterGraph.append(transcodeObj.getCrop().getY());
            videoFilterGraph.append("[v");
            if (videoFileFilterCount < videoFilterCount - 1) {
                videoFilterGraph.append(videoFileFilterCount);
            }
            videoFilterGraph.append("]");

            videoFileFilterCount++;
        }

        if (useScale) {
            if (videoFileFilterCount > 0) {
                videoFilterGraph.append(";");
                videoFilterGraph.append("[v");
                videoFilterGraph.append(videoFileFilterCount - 1);
                videoFilterGraph.append("]");
            }
            videoFilterGraph.append(scaleFilter);
            videoFilterGraph.append(transcodeObj.getScale().width);
            videoFilterGraph.append("x");
            videoFilterGraph.append(transcodeObj.getScale().height);
            videoFilterGraph.append("[v");
            if (videoFileFilterCount < videoFilterCount - 1) {
                videoFilterGraph.append(videoFileFilterCount);
            }
            videoFilterGraph.append("]");

            videoFileFilterCount++;
        }

        // With a time cut, the fade times are shifted by the cut start. Example: start 5000, cut
        // length 10000 and fade 2000 give fade-in st=5 and fade-out st=(5000+10000-2000)/1000=13,
        // both with d=2.
        if (useVideoFade) {

            if (videoFileFilterCount > 0) {
                videoFilterGraph.append(";");
                videoFilterGraph.append("[v");
                videoFilterGraph.append(videoFileFilterCount - 1);
                videoFilterGraph.append("]");
            }
            videoFilterGraph.append("fade");
            videoFilterGraph.append("=");
            videoFilterGraph.append("t");
            videoFilterGraph.append("=in");
            videoFilterGraph.append(":");
            videoFilterGraph.append("st");
            videoFilterGraph.append("=");
            if (useTimeCut) {
                videoFilterGraph.append(transcodeObj.getTimeCut().getStart() / 1000);
            } else {
                videoFilterGraph.append("0");
            }

            videoFilterGraph.append(":");
            videoFilterGraph.append("d");
            videoFilterGraph.append("=");
            videoFilterGraph.append(transcodeObj.getSource().getVideoFadeDuration() / 1000);
            videoFilterGraph.append(",");

            videoFilterGraph.append("fade");
            videoFilterGraph.append("=");
            videoFilterGraph.append("t");
            videoFilterGraph.append("=out");
            videoFilterGraph.append(":");
            videoFilterGraph.append("st");
            videoFilterGraph.append("=");
            if (useTimeCut) {
                videoFilterGraph.append((transcodeObj.getTimeCut().getStart() + duration - transcodeObj.getSource().getVideoFadeDuration()) / 1000);
            } else {
                videoFilterGraph.append((duration - transcodeObj.getSource().getVideoFadeDuration()) / 1000);
            }

            videoFilterGraph.append(":");
            videoFilterGraph.append("d");
            videoFilterGraph.append("=");
            videoFilterGraph.append(transcodeObj.getSource().getVideoFadeDuration() / 1000);
            videoFilterGraph.append("[v");
            if (videoFileFilterCount < videoFilterCount - 1) {
                videoFilterGraph.append(videoFileFilterCount);
            }
            videoFilterGraph.append("]");

        }

        // With no video stage, needTranscode turns false. That keeps the video graph out of
        // filterGraph, leaves bitrate empty and is passed to the native call. Colour filters and
        // watermarks do not count as stages here.
        if (videoFilterCount == 0) {
            videoFilterGraph.append("concat=n=1:v=1:a=0[v]");
            needTranscode = false;
        }

        // A volume outside 0..2 falls back to 1.0. This stage runs only for a single source
        // without mixing, so it reads [0:a] and, as the only audio stage, writes [aout]; for
        // example, ;[0:a]volume=1.5[aout].
        if (useAudioVolume) {
            if (transcodeObj.getSource().getAudioVolume() < 0 || transcodeObj.getSource().getAudioVolume() > 2) {
                transcodeObj.getSource().setAudioVolume(1.0f);
            }
            if (audioFileFilterCount > 0) {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[a");
                audioFilterGraph.append(audioFileFilterCount - 1);
                audioFilterGraph.append("]");
            } else {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[");
                audioFilterGraph.append(0);
                audioFilterGraph.append(":a]");
            }
            audioFilterGraph.append("volume=");
            audioFilterGraph.append(transcodeObj.getSource().getAudioVolume());
            audioFilterGraph.append("[a");
            if (audioFileFilterCount < audioFilterCount - 1) {
                audioFilterGraph.append(audioFileFilterCount);
                audioFilterGraph.append("];");
            } else {
                audioFilterGraph.append("out]");
            }
            audioFileFilterCount++;
        }

        int loopCount = 0;
        // Mixing writes the source audio at 44100 Hz and the source volume as [ainner0], then
        // builds the mix track as [aloop]. amix combines the two into [aout], using the first
        // input's length.
        if (useAudioMerge) {
            if (transcodeObj.getSource().getAudioVolume() < 0 || transcodeObj.getSource().getAudioVolume() > 2) {
                transcodeObj.getSource().setAudioVolume(1.0f);
            }

            if (transcodeObj.getMixAudio().getMixVolume() < 0 || transcodeObj.getMixAudio().getMixVolume() > 2) {
                transcodeObj.getMixAudio().setMixVolume(1.0f);
            }

            //set main sound volume filter
            if (audioFileFilterCount > 0) {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[a");
                // The pre-decrement points at the last written audio label, such as [a0] after a
                // multi-file concat, because the concat counted the mix as a following stage.
                audioFilterGraph.append(--audioFileFilterCount);
                audioFilterGraph.append("]");
            } else {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[");
                audioFilterGraph.append(0);
                audioFilterGraph.append(":a]");
            }

            audioFilterGraph.append("aformat=sample_rates=44100,");
            audioFilterGraph.append("volume=");
            audioFilterGraph.append(transcodeObj.getSource().getAudioVolume());
            audioFilterGraph.append("[" + "ainner0]" + ";");

            //loop extra mix sound if necessary
            if (transcodeObj.getMixAudio().getFadeDuration() < 0 || transcodeObj.getMixAudio().getFadeDuration() > duration) {
                transcodeObj.getMixAudio().setFadeDuration(0);
            }

            loopCount = 1;
            boolean needAmixedWithMainSound = false;
            // Parsed again because, in single-file mode, metaData now holds the source's metadata;
            // the mix file's own duration is needed for looping and for its fade-out start.
            metaData = new MediaMetadata().parse(transcodeObj.getMixAudio().getFilePath());

            // A mix shorter than the output is repeated loopCount = duration / mix duration + 1
            // times; for example, 25000 ms over a 10000 ms mix gives 3 copies. Each copy is
            // labelled with its own input index starting at inputFileIndex and concatenated into
            // [aloop].
            if (duration > metaData.duration) {
                needAmixedWithMainSound = true;
                loopCount = duration / metaData.duration + 1;
                if (transcodeObj.getMixAudio().getFadeDuration() >= 0) {
                    audioFadeFilters.append("afade");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append("t");
                    audioFadeFilters.append("=in");
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("st");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(0);
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("d");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getFadeDuration() / 1000);
                    audioFadeFilters.append(",");

                    audioFadeFilters.append("afade");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append("t");
                    audioFadeFilters.append("=out");
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("st");
                    audioFadeFilters.append("=");
                    // Fade-out starts one fade length before the end of a single copy of the mix,
                    // so every copy fades in and out; a 10000 ms mix with a 2000 ms fade gives
                    // st=8.
                    audioFadeFilters.append((metaData.duration - transcodeObj.getMixAudio().getFadeDuration()) / 1000);
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("d");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getFadeDuration() / 1000);

                    audioFadeFilters.append(",");
                    audioFadeFilters.append("aformat=sample_rates=44100,");
                    audioFadeFilters.append("volume=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getMixVolume());
                } else {
                    transcodeObj.getMixAudio().setFadeDuration(0);
                }

                // Each copy gets the same afade, aformat and volume chain and a label from
                // [ainner1] to [ainnerK]; these labels, joined with spaces, become the concat
                // inputs.
                StringBuilder innnerOverlayLabel = new StringBuilder();
                for (int index = 0; index < loopCount; index++) {
                    StringBuilder innerSoundName = new StringBuilder();
                    innerSoundName.append("[");
                    innerSoundName.append("ainner");
                    innerSoundName.append(index + 1);
                    innerSoundName.append("]");

                    innnerOverlayLabel.append(innerSoundName.toString());
                    innnerOverlayLabel.append(" ");

                    audioFilterGraph.append("[" + (index + inputFileIndex) + ":a]");
                    audioFilterGraph.append(" ");
                    audioFilterGraph.append(audioFadeFilters.toString());
                    audioFilterGraph.append(innerSoundName.toString());
                    audioFilterGraph.append(";");
                }
                audioFilterGraph.append(innnerOverlayLabel.toString());
                audioFilterGraph.append(" " + "concat=n=");
                audioFilterGraph.append(loopCount);
                audioFilterGraph.append(":v=0:a=1");
                audioFilterGraph.append(audioLoopLabel);

            } else {
                // A mix at least as long as the output uses one copy, still passed through concat
                // with n=1 to produce [aloop]; amix then ends the mix at the source length.
                if (transcodeObj.getMixAudio().getFadeDuration() >= 0) {
                    audioFadeFilters.append("afade");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append("t");
                    audioFadeFilters.append("=in");
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("st");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(0);
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("d");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getFadeDuration() / 1000);
                    audioFadeFilters.append(",");

                    audioFadeFilters.append("afade");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append("t");
                    audioFadeFilters.append("=out");
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("st");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append((metaData.duration - transcodeObj.getMixAudio().getFadeDuration()) / 1000);
                    audioFadeFilters.append(":");
                    audioFadeFilters.append("d");
                    audioFadeFilters.append("=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getFadeDuration() / 1000);

                    audioFadeFilters.append(",");
                    audioFadeFilters.append("aformat=sample_rates=44100,");
                    audioFadeFilters.append("volume=");
                    audioFadeFilters.append(transcodeObj.getMixAudio().getMixVolume());
                }

                StringBuilder innnerExterOverlayLabel = new StringBuilder();
                StringBuilder innerExterSoundName = new StringBuilder();
                innnerExterOverlayLabel.append("[");
                innnerExterOverlayLabel.append(inputFileIndex);
                innnerExterOverlayLabel.append(":a]");

                innerExterSoundName.append("[");
                innerExterSoundName.append("ainner");
                innerExterSoundName.append(1);
                innerExterSoundName.append("]");

                // Holds [ainner1], the single copy's output, which is used as the only concat
                // input below.
                String innerExterOverlayLabelString = innerExterSoundName.toString();

                audioFilterGraph.append(innnerExterOverlayLabel.toString());
                audioFilterGraph.append(" ");
                audioFilterGraph.append(audioFadeFilters.toString());
                audioFilterGraph.append(innerExterSoundName.toString());
                audioFilterGraph.append(";");

                audioFilterGraph.append(innerExterOverlayLabelString + " ");
                audioFilterGraph.append(" " + "concat=n=");
                audioFilterGraph.append(1);
                audioFilterGraph.append(":v=0:a=1");
                audioFilterGraph.append(audioLoopLabel);

            }

            // Both branches write the same text, since audioLoopLabel holds [aloop].
            if (needAmixedWithMainSound) {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[ainner0]");
                audioFilterGraph.append(audioLoopLabel.toString());
                audioFilterGraph.append("amix=inputs=2:duration=first:dropout_transition=2[aout]");
            } else {
                audioFilterGraph.append(";");
                audioFilterGraph.append("[ainner0]");
                audioFilterGraph.append("[aloop]");
                audioFilterGraph.append("amix=inputs=2:duration=first:dropout_transition=2[aout]");
            }

        } else if (audioFileFilterCount == 0) {
            audioFilterGraph.append(";");
            audioFilterGraph.append("[0:a]concat=n=1:v=0:a=1[aout]");
        }

        // The audio part starts with a semicolon in every case, so when the video part is left
        // out, the graph begins with that semicolon.
        if (needTranscode) {
            filterGraph.append(videoFilterGraph);
        }
        filterGraph.append(audioFilterGraph);

        // The cut start becomes 00:MM:SS with zero-padded minutes and seconds; for example, 75000
        // ms gives 00:01:15. The cut length is written in whole seconds.
        if (useTimeCut) {
            String minute = String.valueOf(transcodeObj.getTimeCut().getStart() / 1000 / 60);
            String second = String.valueOf(transcodeObj.getTimeCut().getStart() / 1000 % 60);
            StringBuilder realMinute = new StringBuilder();
            StringBuilder realSecond = new StringBuilder();

            if (Integer.valueOf(minute) < 10) {
                realMinute.append(0);
                realMinute.append(minute);
            } else {
                realMinute.append(minute);
            }

            if (Integer.valueOf(second) < 10) {
                realSecond.append(0);
                realSecond.append(second);
            } else {
                realSecond.append(second);
            }

            startTime.append("00");
            startTime.append(":");
            startTime.append(realMinute.toString());
            startTime.append(":");
            startTime.append(realSecond.toString());
            this.duration.append(transcodeObj.getTimeCut().getDuration() / 1000);
        }


        if (needTranscode) {

            // Bitrate is width*height*fps/10, with 30 fps when fps is unknown, and the long cast
            // keeps the product from overflowing. Example for 1280x720 at 30 fps: 921600*30*10/100
            // = 2764800.
            int bitrateValue = (int) ((long) outWidth * outHeight * (fps > 0 ? fps : 30) * 10 / 100);
            LogUtil.instance().i(TAG, "outWidth = " + outWidth + " outHeight = " + outHeight + "  set bitrate = " + bitrateValue);
            bitrate.append(bitrateValue);
        }

        // The native progress callback is registered only when present, and it is detached from
        // the request after the native call.
        TranscodingNative.NativeCallBack nativeCallBack = transcodeObj.getOut().getCallBack();
        if (nativeCallBack != null) {
            TranscodingNative.FfmpegTranscodingInit(nativeCallBack);
        }

        outFilePath = transcodeObj.getOut().getFilePath();
        // A file name is passed only in single-file mode; multi-file jobs pass the path array
        // instead.
        String debugFileName = multiFile ? null : transcodeObj.getSource().getFilePaths()[0];
        String mixAudioFilePath = transcodeObj.getMixAudio() == null ? null : transcodeObj.getMixAudio().getFilePath();
        // filter graph debug string
        String debugInfo4Filtergraph = filterGraph.toString();

        // Logs every argument in the same order as the native call below, so the log mirrors the
        // exact command that was built.
        LogUtil.instance().i("TranscodingImpl", String.format(Locale.getDefault(), "FfmpegShortVideoProcess \n" +
                "single file = %b \n" +
                "file name = %s \n" +
                "multiFile = %b \n" +
                "multiFile len = %d \n" +
                "useAudioVolume = %b \n" +
                "useAudioMerge = %b \n" +
                "mixAudio path = %s \n" +
                "loopCount = %d \n" +
                "mOutFilePath = %s \n" +
                "strArgNSStringI = %s \n" +
                "strArgNSStringF = %s \n" +
                "strArgNSStringY = %s \n" +
                "strArgNSStringFilter = %s \n" +
                "strArgFileterComplexTotalFile = %s \n" +
                "strArgNSStringMAP = %s \n" +
                "strArgNSStringBVB = %s \n" +
                "strArgMergeAudioFileMapAout = %s \n" +
                "strArgNSStringCV = %s \n" +
                "strArgNSStringH264 = %s \n" +
                "strArgNSStringPIXFMT = %s \n" +
                "strArgNSStringI420 = %s \n" +
                "strArgNSStringBV = %s \n" +
                "strArgNSStringBitrate = %s\n" +
                "useTimeCut = %b \n" +
                "strArgNSStringSS = %s \n" +
                "strArgNSStringBeginTS = %s \n" +
                "strArgNSStringT = %s \n" +
                "strArgNSStringDurationS = %s \n" +
                "totalDuration = %d \n" +
                "needTranscode = %b \n" +
                "m_useHwEnc = %b \n" +
                "m_useColourAdjust = %b \n" +
                "has_audio = %b \n" +
                "mYUVCallBack = %s", !multiFile, debugFileName, multiFile,
                transcodeObj.getSource().getFilePaths().length, useAudioVolume, useAudioMerge, mixAudioFilePath, loopCount, outFilePath, inputArgs,
                formatArgs, overwriteArgs, filterComplexArgs, debugInfo4Filtergraph,
                mapArgs, videoMapLabel, audioOutLabel, videoCodecArgs, videoEncoder, pixelFormatArgs, pixelFormat, bitrateArgs, bitrate,
                useTimeCut, seekArgs, startTime, durationArgs, this.duration, duration / 1000, needTranscode, false,
                (mediaCodec != null), true, mediaCodec));

        // The builders become strings here, the local duration is passed in seconds, and
        // mediaCodec is passed with a flag saying whether it exists. A result of 0 counts as
        // success below.
        ret = TranscodingNative.FfmpegShortVideoProcess(!multiFile,
                debugFileName,
                multiFile,
                transcodeObj.getSource().getFilePaths(),
                transcodeObj.getSource().getFilePaths().length,
                false,
                null,
                false,
                null,
                0,
                useAudioVolume,
                useAudioMerge,
                mixAudioFilePath,
                loopCount,
                outFilePath, inputArgs.toString(),
                formatArgs.toString(),
                overwriteArgs.toString(),
                filterComplexArgs.toString(),
                filterGraph.toString(),
                mapArgs.toString(),
                videoMapLabel.toString(),
                audioOutLabel.toString(),
                videoCodecArgs.toString(),
                videoEncoder.toString(),
                pixelFormatArgs.toString(),
                pixelFormat.toString(),
                bitrateArgs.toString(),
                bitrate.toString(),
                useTimeCut,
                seekArgs.toString(),
                startTime.toString(),
                durationArgs.toString(),
                this.duration.toString(),
                duration / 1000,
                needTranscode,
                false,
                mediaCodec != null,
                true,
                mediaCodec);

        // Clears the callback from the request, so a reused request does not carry this job's
        // callback into the next call.
        if (nativeCallBack != null) {
            transcodeObj.getOut().setCallBack(null);
        }

        // The caller's watermark bitmaps are recycled after the job, so the caller cannot draw
        // them again, and the pixel copies are released.
        if (hasWaterMark) {
            for (TranscodingAPI.TranWaterMark tranWaterMark : tranWaterMarkArray) {
                Bitmap bitmap = tranWaterMark.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                tranWaterMark.bitmapBuffer = null;
            }
        }

        if (hasDynamicWater) {
            // Dynamic watermark frames, including those replaced by scaled copies, are recycled in
            // the same way, and their byte arrays are dropped.
            for (Bitmap bitmap : transcodingDynamicWater.getBitmapArray()) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            transcodingDynamicWater.bufferArray = null;
        }

        // Any non-zero native result deletes the partial output and is reported as 11, so callers
        // never see the native code itself.
        if (ret != 0) {
            File outFile = new File(outFilePath);
            if (outFile.exists()) {
                if (!outFile.delete()) {
                    LogUtil.instance().w(TAG, "delete " + outFilePath + " failed");
                }
            }
            LogUtil.instance().i(TAG, "doShortVideoProcess failed ret = " + ret);
            ret = 11;
        } else {
            LogUtil.instance().i(TAG, "doShortVideoProcess success");
        }

        return ret;
    }

    /**
     * Parses metadata without any license check, using a new parser for each call.
     */
    @Override
    public final MediaMetadata.MetaData getMediaInfo(String filePath) throws IOException {
        return new MediaMetadata().parse(filePath);
    }

    /**
     * Must run before the other entry points. It starts logging, stores the Context for mediaCodec
     * and returns whether the license at licensePath verifies.
     */
    @Override
    public final boolean init(Context context, String licensePath) {
        LogUtil.instance().initLogFile(context, LogUtil.LogLevel.INFO);
        LogUtil.instance().i(TAG, "---------------   init   ------------------ ");
        AuthManager.Holder.INSTANCE.init(context);
        this.context = context;
        return AuthManager.Holder.INSTANCE.verify(licensePath);
    }

    /**
     * 截取视频帧
     */
    @Override
    public final int snapShot(TranscodingAPI.SnapshotPara snapshotPara) throws IOException {
        LogUtil.instance().i(TAG, "---------------   snapShot   ------------------ ");
        // Returns 1 without verification, 2 without a file, 3 when the file does not exist, 4 when
        // extraction fails, and 0 on success.
        if (!AuthManager.Holder.INSTANCE.verified) {
            LogUtil.instance().e(TAG, "snapShot but not verify : ");
            return 1;
        }
        if (snapshotPara == null || snapshotPara.getFile() == null) {
            return 2;
        }
        File file = new File(snapshotPara.getFile());
        if (!file.exists()) {
            return 3;
        }
        LogUtil.instance().i(TAG, snapshotPara.toString());

        // The created instance is not kept; frames come from the static extractFrames call, which
        // receives the request's callback.
        new VideoFrameExtractor();
        if (!VideoFrameExtractor.extractFrames(snapshotPara.getFile(),
                snapshotPara.getStart(), snapshotPara.getInterval(),
                snapshotPara.getDuration(), snapshotPara.getOutWidth(), snapshotPara.getOutHeight(),
                snapshotPara.isSdk_record(),
                snapshotPara.getCallBack())) {
            return 4;
        }
        return 0;
    }

    /**
     * 停止转码
     */
    @Override
    public final void stopVODProcess() {
        LogUtil.instance().i(TAG, "---------------   stopVODProcess   ------------------ ");
        if (!AuthManager.Holder.INSTANCE.verified) {
            LogUtil.instance().e(TAG, "stopVODProcess but not verify : ");
            return;
        }
        // Acts only while a job is running: it issues the native interrupt and deletes the output
        // file. VODProcess's finally block then clears the flag and the native state.
        if (transcoding) {
            LogUtil.instance().i(TAG, "FfmpegTranscodingInterrupt");
            TranscodingNative.FfmpegTranscodingInterrupt();
            if (outFilePath != null) {
                if (!new File(outFilePath).delete()) {
                    LogUtil.instance().w(TAG, "delete " + outFilePath + " failed");
                }
            }
        }
    }

    @Override
    public final void unInit() {
        LogUtil.instance().i(TAG, "---------------   unInit   ------------------ ");
        // Only the Context is dropped; verification state stays in AuthManager, so later jobs
        // still run, but without mediaCodec setup.
        context = null;
    }
}
