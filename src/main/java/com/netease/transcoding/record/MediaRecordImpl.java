/*
 * Coordinates a camera preview session and relays its events to the app. Calls from the app check
 * video parameters and build a VideoManager, whose events come back through the RecordCallback
 * methods. Those methods update the recording and cameraOpened flags and turn each event into a
 * numbered message. postMessage queues each message on MessageDispatcher, which passes it to the
 * app's messageHandler as (what, obj). The codes used here are 2 error, 3 prepared, 4 started, 5
 * paused, 6 stopped, 7 camera state and 8 resumed. A session held in recorder blocks format
 * changes until onRecordStopped clears it.
 */
package com.netease.transcoding.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.netease.transcoding.record.encoder.RecordEncoder;
import com.netease.transcoding.sdk.SdkManager;
import com.netease.transcoding.util.LogUtil;
import com.netease.vcloud.video.render.NeteaseView;

import java.lang.ref.WeakReference;

final class MediaRecordImpl implements RecordEncoder.EncoderListener, RecordCallback {
    String appKey;
    Context context;
    MessageHandler messageHandler;
    boolean recording = false;
    MusicPlayer musicPlayer;
    VideoManager videoManager = null;
    RecordImpl recorder;
    boolean cameraOpened;
    VideoCallback videoCallback;
    MediaRecord.VideoPara videoPara;
    /**
     * 以弱引用持有MediaRecordImpl，防止泄露
     */
    private MessageDispatcher handler;

    MediaRecordImpl(MediaRecord.MediaRecordPara para) {
        this.appKey = para.getAppKey();
        this.context = para.getContext();
        this.messageHandler = para.getMessageHandler();
        // The dispatcher holds this object only weakly. It is a Handler built without a Looper
        // argument, so it binds to the Looper of the constructing thread, and messages are
        // delivered on that thread.
        this.handler = new MessageDispatcher(this);
        SdkManager.Holder.INSTANCE.init(this.context);
    }

    final void postMessage(int what, Object obj) {
        if (this.handler != null) {
            // Events are queued rather than handled inline, so app callbacks run on the
            // dispatcher's thread whichever thread raised the event.
            Message message = this.handler.obtainMessage(what, obj);
            this.handler.sendMessage(message);
        }
    }

    /**
     * 修改视频参数
     */
    final void changeCaptureFormat(MediaRecord.VideoPara videoPara) {
        // The format can only change before a recording session exists; once recorder is set,
        // the call just logs a warning.
        if (this.recorder != null) {
            LogUtil.instance().w("MediaRecordImpl", "changeVideoPreview failed because is startRecord");
            return ;
        }

        if (videoPara == null) {
            LogUtil.instance().e("MediaRecordImpl", "startPreview failed because videoPara == null");
            onError("startPreview failed because videoPara == null");
            return;
        }

        this.videoPara = videoPara;
        int videoWidth = this.videoPara.getWidth();
        int videoHeight = this.videoPara.getHeight();
        VideoManager videoManager = this.videoManager;
        int fps = this.videoPara.getFps();
        // With no running preview, only videoPara is updated. With one, the capturer is switched
        // first, and then the decimator target and render view size are changed to match.
        if (videoManager != null && videoManager.capturer != null) {
            LogUtil.instance().w("VideoManager", "changeCaptureFormat width: " + videoWidth + " height: " + videoHeight + " framerate: " + fps);
            videoManager.capturer.changeCaptureFormat(videoWidth, videoHeight, fps);
            videoManager.setOutputFormat(videoWidth, videoHeight, fps);
        }
    }

    /**
     * 开始预览
     *
     * @param front   true为前置
     */
    final void startVideoPreview(NeteaseView view, boolean front, MediaRecord.VideoPara videoPara) {
        if (videoPara == null) {
            LogUtil.instance().e("MediaRecordImpl", "startPreview failed because videoPara == null");
            onError("startPreview failed because videoPara == null");
            return;
        }

        this.videoPara = videoPara;
        int videoWidth = videoPara.getWidth();
        int videoHeight = videoPara.getHeight();
        int fps = videoPara.getFps();
        int bitrate = videoPara.getBitrate();
        // Accepted ranges are width 352–1920, height 180–1080, fps 6–30 and a bitrate above zero.
        // For example, 1280x720 at 30 fps passes, while 640x480 at 5 fps fails on fps and reports
        // an error instead of starting.
        if (videoWidth < 352 || videoWidth > 1920
                || videoHeight < 180 || videoHeight > 1080
                || fps <= 5 || fps > 30
                || bitrate <= 0) {
            LogUtil.instance().e("MediaRecordImpl", "startPreview failed because videoPara illegal");
            onError("startPreview failed because videoPara illegal");
            return;
        }

        // Each call builds a new VideoManager. Setting eventListener to this routes camera errors,
        // open and close events and the first frame back into onError, onStateChanged and
        // onRecordStarted.
        this.videoManager = new VideoManager(this.context, front, this.videoCallback);
        this.videoManager.eventListener = this;
        LogUtil.instance().i("VideoManager", "setRenderView ");
        this.videoManager.renderView = view;
        this.videoManager.renderView.setUseTexture();
        // setOutputFormat runs before startCapture, so the decimator rate and render view size are
        // set before capture begins.
        if (this.videoManager.capturer != null) {
            this.videoManager.setOutputFormat(videoWidth, videoHeight, fps);
            this.videoManager.capturer.startCapture(videoWidth, videoHeight, fps);
        }
    }

    /**
     * 停止播放音频
     */
    final boolean stopPlayMusic() {
        // Returns true only when a player object existed. Its MediaPlayer is stopped if playing
        // and released, and all references are dropped, so a later call returns false.
        if (this.musicPlayer != null) {
            MusicPlayer audioPlayer = this.musicPlayer;
            if (audioPlayer.player != null && audioPlayer.player.isPlaying()) {
                audioPlayer.player.stop();
            }
            if (audioPlayer.player != null) {
                audioPlayer.player.release();
            }
            audioPlayer.player = null;
            audioPlayer.listener = null;
            this.musicPlayer = null;
            return true;
        }

        return false;
    }

    /**
     * 发生错误
     */
    @Override
    public final void onError(String error) {
        // An error also clears the recording flag, so the session no longer counts as recording.
        this.recording = false;
        this.postMessage(2, error);
    }

    /**
     * 发生错误，带错误码：-1 appkey 不合法，1 摄像头未打开
     */
    final void reportError(int code, String error) {
        LogUtil.instance().e("MediaRecordImpl", "reportError " + code + " " + error);
        // The code is folded into the message text; for example, code 1 with "camera not open"
        // posts "1 camera not open" as message 2.
        onError(code + " " + error);
    }

    @Override
    public final void onFlashFailed() {
        onError("setFlash failed");
    }

    @Override
    public final void onStateChanged(boolean IsCameraOpening) {
        // The flag mirrors the last camera event: true on opening, false on close.
        this.cameraOpened = IsCameraOpening;
        this.postMessage(7, IsCameraOpening);
    }

    @Override
    public final void onRecordStarted() {
        this.recording = true;
        this.postMessage(4, null);
    }

    @Override
    public final void onRecordResumed() {
        this.postMessage(8, null);
    }

    @Override
    public final void onRecordPaused() {
        this.postMessage(5, null);
    }

    @Override
    public final void onRecordStopped() {
        this.postMessage(6, null);
        // Detaching and clearing the recorder is what lets changeCaptureFormat accept new formats
        // again.
        if (this.recorder != null) {
            this.recorder.setCallback(null);
            this.recorder = null;
        }
    }

    @Override
    public final void onPrepared() {
        this.postMessage(3, null);
    }

    private static final class MessageDispatcher extends Handler {
        private WeakReference<MediaRecordImpl> mediaRecord;

        MessageDispatcher(MediaRecordImpl mediaRecord) {
            this.mediaRecord = new WeakReference<>(mediaRecord);
        }

        @Override
        public final void handleMessage(Message msg) {
            // If the owning object has already been collected, the message is logged and dropped
            // instead of being delivered.
            MediaRecordImpl impl = this.mediaRecord.get();
            if (impl == null) {
                LogUtil.instance().w("MediaRecordImpl", "handleMessage:  " + msg.what + "  failed,because MediaRecordImpl released");
                return;
            }

            impl.messageHandler.handleMessage(msg.what, msg.obj);
        }
    }
}
