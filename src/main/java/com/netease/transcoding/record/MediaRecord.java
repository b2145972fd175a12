/*
 * Public entry point for camera preview, filters and beauty, focus, zoom, exposure and flash,
 * background music, and recording to a file. Every call forwards to the one MediaRecordImpl made
 * in the constructor, reaching through its videoManager, capturer, musicPlayer, recorder and
 * videoPara fields. Each method null-checks that chain first, so after unInit or
 * destroyVideoPreview calls do nothing and getters return 0 or false. Callers construct, start a
 * preview, then call startRecord, stopRecord and finally unInit. startRecord goes ahead only when
 * the app key validates and impl.cameraOpened is true, and it sizes the recorder from the
 * VideoPara that the preset calls store on the impl.
 */
package com.netease.transcoding.record;

import android.content.Context;
import android.content.res.Configuration;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.netease.transcoding.auth.license.AppKeyValidator;
import com.netease.transcoding.record.core.RecordEngine;
import com.netease.transcoding.util.LogUtil;
import com.netease.vcloud.video.capture.CameraVideoCapturer;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.FileDescriptor;

/**
 * 音视频采集SDK主入口
 */
public class MediaRecord {
    /**
     * Presets that VideoParaFactory turns into sizes: MEDIUM and HIGH follow the 16:9 or 4:3 flag,
     * while SUPER and SUPER_HIGH are always 16:9.
     */
    public enum VideoQuality {
        MEDIUM,
        HIGH,
        SUPER,
        SUPER_HIGH
    }

    /**
     * Mutable capture settings. Presets store width larger than height, and startRecord swaps the
     * two when the device is not in landscape.
     */
    public static class VideoPara {
        private int width;
        private int height;
        private int fps;
        /**
         * For presets this is derived from size and fps, e.g. 640x480 at 30 fps gives 1013760. A
         * custom VideoPara keeps whatever the caller sets.
         */
        private int bitrate;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFps() {
            return fps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        @Override
        public String toString() {
            // Used in the log lines of changeCaptureFormatEx and startVideoPreviewEx.
            return " width: " + width + " height: " + height + " fps: " + fps + " bitrate: " + bitrate;
        }
    }


    /**
     * Log tag for this class. Some calls below log under the tags "VideoManager",
     * "MediaRecordImpl" or "RecordImpl" instead.
     */
    private final String TAG = "MediaRecord";
    /**
     * The only link to all runtime state. unInit sets it to null, after which every method returns
     * early or gives its default.
     */
    private MediaRecordImpl mMediaRecordImpl = null;

    /**
     * Private, so every instance must be built from a MediaRecordPara.
     */
    private MediaRecord(){}

    /**
     * para must be non-null because its fields are read directly. The log file is set up from
     * para.context and para.logLevel, which is INFO unless changed.
     */
    public MediaRecord(MediaRecordPara para){
        this.mMediaRecordImpl = new MediaRecordImpl(para);

        LogUtil.instance().initLogFile(para.context, para.logLevel);

        LogUtil.instance().i(TAG, "new MediaRecord()", true);
    }

    /**
     * 设置自定义滤镜
     * @param type
     */
    public void setFilterType(VideoEffect.FilterType type) {

        LogUtil.instance().i(TAG, "setFilterType: "+type, true);

        // When videoManager is null, for example after destroyVideoPreview, the filter change is
        // dropped without an error.
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.videoManager){
            mMediaRecordImpl.videoManager.setFilterType(type);
        }
    }

    /**
     * 设置滤镜强度
     * @param strength
     */
    public void setFilterStrength(float strength) {

        // Unlike setFilterType this is not logged, and the strength is passed on unchanged as the
        // filter level.
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.videoManager){
            mMediaRecordImpl.videoManager.setFilterLevel(strength);
        }
    }

    /*
        set camera param
     */

    /**
     * 设置是否自动聚焦
     * @param isAuto
     */
    public void setCameraAutoFocus(boolean isAuto){

        LogUtil.instance().i(TAG, "setCameraAutoFocus: "+isAuto, true);

        // The same three-step null check guards every camera call, so with no capturer the setting
        // is silently ignored.
        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            mMediaRecordImpl.videoManager.capturer.setAutoFocus(isAuto);
        }
    }

    /**
     * 设置变焦倍数,最大值由getCameraMaxZoomValue()获得
     * @param value
     */
    public void setCameraZoomPara(int value){

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            // The value is forwarded as is. The documented upper bound comes from
            // getCameraMaxZoomValue, and any range handling is left to the capturer.
            mMediaRecordImpl.videoManager.capturer.setZoom(value);
        }
    }

    /**
     * 获得相机的最大变焦倍数
     */
    public int getCameraMaxZoomValue(){

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            return mMediaRecordImpl.videoManager.capturer.getMaxZoom();
        }else{
            // A missing capturer gives 0, the same value a camera with no zoom would report.
            return 0;
        }
    }

    /**
     * 获得当前相机的变焦值[0-maxvalue]
     */
    public int getCameraZoomValue(){

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            return mMediaRecordImpl.videoManager.capturer.getCurrentZoom();
        }else{
            return 0;
        }
    }

    /**
     * 设置聚焦区域
     * @param x
     * @param y
     */
    public void setCameraFocus(float x, float y, int radius){

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            // Exceptions from setFocusArea are logged as warnings and swallowed, so a failed area
            // focus never reaches the caller.
            try {
                mMediaRecordImpl.videoManager.capturer.setFocusArea(x, y, radius);
            } catch (Exception e) {
                LogUtil.instance().w("VideoManager", "set areaFocus error", e);
            }
        }
    }

    /**
     * Overload without coordinates that calls capturer.setFocus and logs the request.
     */
    public void setCameraFocus(){
        LogUtil.instance().i(TAG, "setCameraFocus", true);

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){
            mMediaRecordImpl.videoManager.capturer.setFocus();
        }
    }
    /**
     * The callback is registered on the current capturer only. If no capturer exists yet, it is
     * dropped and must be set again later.
     */
    public void setAreaFocusCallback(CameraVideoCapturer.AreaFocusCallback callback){
        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            mMediaRecordImpl.videoManager.capturer.setFocusAreaCallback(callback);
        }
    }

    /**
     * 设置是否打开闪光灯
     */
    public void setCameraFlashPara(boolean isTrue){

        LogUtil.instance().i(TAG, "setCameraFlashPara: "+isTrue, true);

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            // setFlash returns a status. Zero means nothing more is done, any other value is
            // logged as an error, and only code 2 also notifies eventListener.onFlashFailed.
            int r = mMediaRecordImpl.videoManager.capturer.setFlash(isTrue);
            if(0 != r){
                LogUtil.instance().e("VideoManager", "setFlash failed: "+r);
                if(2 == r){
                    mMediaRecordImpl.videoManager.eventListener.onFlashFailed();
                }
            }
        }
    }

    /**
     * 获得曝光补偿的值
     */
    public int getExposureCompensation() {

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){
            // Min, max and current exposure all fall back to 0 without a capturer, so the range
            // collapses to a single value.
            return mMediaRecordImpl.videoManager.capturer.getExposureCompensation();
        }else{
            return 0;
        }
    }

    /**
     * 设置曝光补偿值
     * @param value
     */
    public void setExposureCompensation(int value) {

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){

            // Forwarded unchanged. Valid values lie between getMinExposureCompensation and
            // getMaxExposureCompensation.
            mMediaRecordImpl.videoManager.capturer.setExposureCompensation(value);
        }
    }

    /**
     * 获得最大曝光补偿值
     */
    public int getMaxExposureCompensation(){
        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){
            return mMediaRecordImpl.videoManager.capturer.getMaxExposureCompensation();
        }else{
            return 0;
        }
    }

    /**
     * 获得最小曝光补偿值
     */
    public int getMinExposureCompensation(){
        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){
            return mMediaRecordImpl.videoManager.capturer.getMinExposureCompensation();
        }else{
            return 0;
        }
    }

    /**
     * 请求在OpenGL线程执行一段指令
     * @param runnable
     */
    public boolean postOnGLThread(Runnable runnable){
        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager){
            // Returns whatever postToBackground reports. With no videoManager it returns false and
            // the runnable is never run.
            return mMediaRecordImpl.videoManager.postToBackground(runnable);
        }

        return false;
    }

    /**
     * Beauty level is forwarded unchanged. It is dropped without a videoManager, and the call is
     * not logged.
     */
    public void setBeautyLevel(int level){
        if (null != mMediaRecordImpl && null != mMediaRecordImpl.videoManager){
            mMediaRecordImpl.videoManager.setBeautyLevel(level);
        }
    }

    /**
     * Constructor input. context feeds the log file setup, and the app key is not checked here:
     * startRecord validates impl.appKey.
     */
    public static class MediaRecordPara {
        private Context context;
        private String appKey;
        /**
         * Defaults to INFO so that logging works when the caller never sets a level.
         */
        private LogUtil.LogLevel logLevel = LogUtil.LogLevel.INFO;
        private MessageHandler messageHandler;

        public String getAppKey() {
            return appKey;
        }

        public Context getContext() {
            return context;
        }

        public LogUtil.LogLevel getLogLevel() {
            return logLevel;
        }

        public MessageHandler getMessageHandler() {
            return messageHandler;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setLogLevel(LogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setMessageHandler(MessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }
    }

    /**
     * 获得sdk版本号
     */
    public String getSDKVersion(){
        // Returns a fixed literal.
        return "v2.2.0";
    }

    /**
     * 改变视频预览分辨率，采用枚举值的方式。
     * @param quality
     * @param scale_16x9
     */
    public void changeCaptureFormat(VideoQuality quality, boolean scale_16x9){

        LogUtil.instance().i(TAG, "changeCaptureFormat: "+quality+"  scale_16x9: "+scale_16x9, true);

        // While impl.recorder is non-null the change is refused with a warning. Otherwise the new
        // preset replaces impl.videoPara before it is applied, so a later startRecord sizes from
        // it.
        if(null != mMediaRecordImpl){
            if(null != mMediaRecordImpl.recorder){
                LogUtil.instance().w("MediaRecordImpl", "changeVideoPreview failed because is startRecord");
            }else if(null != mMediaRecordImpl.videoManager){
                mMediaRecordImpl.videoPara = VideoParaFactory.createVideoPara(quality, scale_16x9);
                mMediaRecordImpl.changeCaptureFormat(mMediaRecordImpl.videoPara);
            }
        }
    }

    /**
     * 改变视频预览分辨率，采用VideoPara进行设置
     * @param para
     */
    public void changeCaptureFormatEx(VideoPara para){

        LogUtil.instance().i(TAG, "changeCaptureFormatEx: "+para, true);

        if(null != mMediaRecordImpl){
            // Passes para straight to the impl. None of the recorder or videoManager checks from
            // changeCaptureFormat are done, and impl.videoPara is not assigned here.
            mMediaRecordImpl.changeCaptureFormat(para);
        }
    }

    /**
     * 销毁视频预览，释放资源
     */
    public void destroyVideoPreview(){
        LogUtil.instance().i(TAG, "destroyVideoPreview", true);

        if(null != mMediaRecordImpl && null != mMediaRecordImpl.videoManager){
            // The raw-frame callback is cleared before release. The manager is then nulled, so
            // every preview-dependent method becomes a no-op.
            mMediaRecordImpl.videoCallback = null;
            mMediaRecordImpl.videoManager.release();
            mMediaRecordImpl.videoManager = null;
        }
    }

    /**
     * 请求回调，返回摄像头预览的每一帧
     * @param callback
     */
    public void setCaptureRawDataCB(VideoCallback callback){
        if(null != mMediaRecordImpl){
            // Stored on the impl. Passing null unregisters it, and destroyVideoPreview also clears
            // it.
            mMediaRecordImpl.videoCallback = callback;
        }
    }

    /**
     * 暂停播放背景音乐
     * @return true - 已有背景音乐 false - 没有背景音乐
     */
    public boolean pausePlayMusic() {

        LogUtil.instance().i(TAG, "pausePlayMusic", true);

        // ret is true whenever a MusicPlayer exists, even if it was already paused or its inner
        // player is null. pause is only called while it is playing.
        boolean ret = false;
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.musicPlayer){
            MusicPlayer player = mMediaRecordImpl.musicPlayer;
            if(null != player.player && player.player.isPlaying()){
                player.player.pause();
            }
            ret = true;
        }
        if(ret){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 启动播放音乐
     *
     * @param fd file descriptor
     * @return true - 正常启动 false - 启动失败，比如已经有背景音乐在播放
     */
    public boolean startPlayMusic(FileDescriptor fd, long offset, long length, boolean looping){

        LogUtil.instance().i(TAG, "startPlayMusic : "+fd+" loop: "+looping, true);

        // Only one track at a time: if a MusicPlayer already exists, the call returns false
        // without touching it, so stopPlayMusic must run first.
        if(null != mMediaRecordImpl && null == mMediaRecordImpl.musicPlayer){
            mMediaRecordImpl.musicPlayer = new MusicPlayer(fd, offset, length, looping);
            boolean started = mMediaRecordImpl.musicPlayer.play();
            // If play fails, impl.stopPlayMusic is called on the new player before false is
            // returned.
            if(!started){
                mMediaRecordImpl.stopPlayMusic();
            }
            return started;
        }
        return false;
    }

    /**
     * File-name overload with the same one-player rule and the same cleanup when play fails.
     */
    public boolean startPlayMusic(String fileName, boolean looping) {

        LogUtil.instance().i(TAG, "startPlayMusic : "+fileName+" loop: "+looping, true);

        if(null != mMediaRecordImpl && null == mMediaRecordImpl.musicPlayer){
            mMediaRecordImpl.musicPlayer = new MusicPlayer(fileName, looping);
            boolean started = mMediaRecordImpl.musicPlayer.play();
            if(!started){
                mMediaRecordImpl.stopPlayMusic();
            }
            return started;
        }

        return false;
    }

    /**
     * 开始预览Camera
     *
     * @param videoView SDK由此控件渲染并呈现摄像头预览画面
     * @param frontCamera 是否采用前置摄像头
     * @param quality 视频分辨率枚举
     * @param scale_16x9 true - 16:9  false - 4:3
     */
    public void startVideoPreview(NeteaseView videoView, boolean frontCamera, VideoQuality quality, boolean scale_16x9){

        LogUtil.instance().i(TAG, "startVideoPreview  frontCamera : "+frontCamera+" VideoQuality: "+quality+" scale_16x9: "+scale_16x9+" videoView: "+videoView, true);

        if(null != mMediaRecordImpl){
            // The preset is stored in impl.videoPara before starting, so startRecord and
            // changeCaptureFormat work from the same settings.
            mMediaRecordImpl.videoPara = VideoParaFactory.createVideoPara(quality, scale_16x9);
            mMediaRecordImpl.startVideoPreview(videoView,frontCamera,mMediaRecordImpl.videoPara);
        }else{
            LogUtil.instance().e(TAG, "startVideoPreview failed because uninitLsMediaCapture", true);
        }
    }

    /**
     * 采用自定义分辨率
     * @param videoView
     * @param frontCamera
     * @param videoPara
     */
    public void startVideoPreviewEx(NeteaseView videoView, boolean frontCamera, VideoPara videoPara){

        LogUtil.instance().i(TAG, "startVideoPreviewEx  frontCamera : "+frontCamera+" VideoPara: "+videoPara+" videoView: "+videoView, true);

        if(null != mMediaRecordImpl){
            // The custom para is handed to the impl but not assigned to impl.videoPara here, which
            // is what startRecord sizes from.
            mMediaRecordImpl.startVideoPreview(videoView,frontCamera,videoPara);
        }else{
            LogUtil.instance().e(TAG, "startVideoPreview failed because uninitLsMediaCapture", true);
        }
    }

    /**
     * 停止播放背景音乐
     */
    public boolean stopPlayMusic() {

        LogUtil.instance().i(TAG, "stopPlayMusic", true);

        boolean ret = false;
        if(null != mMediaRecordImpl){
            // Returns the impl's result, or false once unInit has run.
            ret = mMediaRecordImpl.stopPlayMusic();
        }
        return ret;
    }

    /**
     * 开始录制输出
     *
     * @param outputPath 录制文件路径
     */
    public void startRecord(String outputPath) {

        LogUtil.instance().i(TAG, "startRecord: "+outputPath, true);

        if(null != mMediaRecordImpl){
            MediaRecordImpl impl = mMediaRecordImpl;
            // Checks run in order: an invalid app key reports code -1, then a closed camera
            // reports code 1. In either case no recorder is created.
            if(!AppKeyValidator.INSTANCE.isValid(impl.appKey)){
                impl.reportError(-1, "appkey illegal");
            }else if(!impl.cameraOpened){
                impl.reportError(1, "camera not opened");
            }else{
                // The recorder is assigned before sizing. If videoPara is null, its width, height,
                // fps and bitrate are left untouched.
                impl.recorder = new RecordImpl(outputPath);
                if(null != impl.videoPara){
                    int width = impl.videoPara.getWidth();
                    int height = impl.videoPara.getHeight();
                    // 非横屏时交换宽高
                    if(impl.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                        width = impl.videoPara.getHeight();
                        height = impl.videoPara.getWidth();
                    }
                    RecordImpl recorder = impl.recorder;
                    int fps = impl.videoPara.getFps();
                    int bitrate = impl.videoPara.getBitrate();
                    recorder.width = width;
                    recorder.height = height;
                    recorder.fps = fps;
                    recorder.bitrate = bitrate;
                }
                // Frames from videoManager now go to the recorder, and the recorder reports back
                // to the impl through setCallback.
                impl.videoManager.frameListener = impl.recorder;
                impl.recorder.setCallback(impl);
                RecordImpl recorder = impl.recorder;
                LogUtil.instance().d("RecordImpl", "start recording");
                // The engine is created last. stopRecord acts only when this engine exists and
                // isState(1) is true.
                recorder.engine = new RecordEngine();
            }
        }
    }

    /**
     * 恢复播放背景音乐
     * @return true - 已有背景音乐 false - 没有背景音乐
     */
    public boolean resumePlayMusic() {

        LogUtil.instance().i(TAG, "resumePlayMusic", true);

        boolean ret = false;
        // Mirrors pausePlayMusic: it returns true whenever a player exists and calls start only if
        // it is not already playing.
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.musicPlayer){
            MusicPlayer player = mMediaRecordImpl.musicPlayer;
            if(null != player.player && !player.player.isPlaying()){
                player.player.start();
            }
            ret = true;
        }
        if(ret){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置背景音乐音量，仅在播放中生效
     *
     * @param volume 音量，除以10后作为播放器音量
     * @return true - 已有背景音乐 false - 没有背景音乐
     */
    public boolean setMusicVolume(int volume) {

        LogUtil.instance().i(TAG, "setMusicVolume", true);

        boolean ret = false;
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.musicPlayer){
            MusicPlayer player = mMediaRecordImpl.musicPlayer;
            if(null != player.player && player.player.isPlaying()){
                // The integer volume is divided by 10 and applied to both channels, e.g. 5 becomes
                // 0.5. It is only applied while playing, yet true is still returned when paused.
                float level = volume / 10.0F;
                player.player.setVolume(level, level);
            }
            ret = true;
        }
        if(ret){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 停止视频预览，停止摄像头采集
     */
    public void stopVideoPreview(){

        LogUtil.instance().i(TAG, "stopVideoPreview", true);

        // Uninitialises the effect and stops capture but keeps videoManager; destroyVideoPreview
        // is what releases and nulls it.
        if(null != mMediaRecordImpl && null != mMediaRecordImpl.videoManager){
            VideoManager videoManager = mMediaRecordImpl.videoManager;
            if(null != videoManager.effect){
                videoManager.effect.unInit();
            }
            if(null != videoManager.capturer){
                try {
                    // On InterruptedException the stack trace is printed and the method returns
                    // normally.
                    videoManager.capturer.stopCapture();
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(){

        LogUtil.instance().i(TAG, "switchCamera", true);

        if(null != mMediaRecordImpl &&
                null != mMediaRecordImpl.videoManager &&
                null != mMediaRecordImpl.videoManager.capturer){
            VideoManager videoManager = mMediaRecordImpl.videoManager;
            LogUtil.instance().i("VideoManager", "switchCamera ");
            // CameraSwitchCallback is an inner class created on this videoManager instance, so it
            // is tied to this manager.
            videoManager.capturer.switchCamera(videoManager.new CameraSwitchCallback());
        }
    }

    /**
     * 停止录制，同时停止背景音乐
     */
    public void stopRecord(){

        LogUtil.instance().i(TAG, "stopRecord", true);

        if(null != mMediaRecordImpl){
            // Music is stopped first, whether or not a recording is running.
            mMediaRecordImpl.stopPlayMusic();
            if(null != mMediaRecordImpl.recorder){
                RecordImpl recorder = mMediaRecordImpl.recorder;
                // Acts only when an engine exists and isState(1) holds. Messages 1 and then 5 are
                // queued on the engine handler in that order, state is set to 4, and the engine is
                // detached so a repeated stopRecord does nothing. impl.recorder itself stays set.
                if(null != recorder.engine && recorder.engine.isState(1)){
                    LogUtil.instance().d("RecordImpl", "stop recording");
                    RecordEngine engine = recorder.engine;
                    engine.handler.sendMessage(engine.handler.obtainMessage(1));
                    engine.handler.sendMessage(engine.handler.obtainMessage(5));
                    engine.state = 4;
                    recorder.engine = null;
                }
            }
        }
    }

    /**
     * 销毁MediaRecord实例，释放资源，这个实例在这个之后不再可用。
     */
    public void unInit() {
        LogUtil.instance().i(TAG, "unInit ", true);

        if(null != mMediaRecordImpl){
            // Clears videoPara and context, stops music and releases videoManager. The impl
            // reference is nulled last, so every later call is a no-op.
            mMediaRecordImpl.videoPara = null;
            mMediaRecordImpl.context = null;
            mMediaRecordImpl.stopPlayMusic();
            if(null != mMediaRecordImpl.videoManager){
                mMediaRecordImpl.videoManager.release();
                mMediaRecordImpl.videoManager = null;
            }
            mMediaRecordImpl = null;
        }
    }
}
