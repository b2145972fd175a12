/*
 * Owns the camera capturer and turns each captured frame into a preview draw and an optional
 * hand-off to a FrameListener. There are two paths. Texture frames go through the built-in
 * VideoEffect, created on the first frame. Byte-buffer frames are used only when a VideoCallback
 * was supplied; they are processed on a background HandlerThread while the capture thread blocks
 * until that frame is done. Both paths refresh the transform matrix from the camera SurfaceTexture
 * and ask the decimator whether to drop the frame, then draw and forward the processed texture.
 * Camera events go to eventListener, and release tears everything down.
 */
package com.netease.transcoding.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.netease.transcoding.util.LogUtil;
import com.netease.transcoding.util.TextureRecorder;
import com.netease.vcloud.video.AbstractLog;
import com.netease.vcloud.video.capture.CameraVideoCapturer;
import com.netease.vcloud.video.capture.CaptureConfig;
import com.netease.vcloud.video.capture.CapturerObserver;
import com.netease.vcloud.video.capture.VideoCapturerFactory;
import com.netease.vcloud.video.capture.VideoDecimator;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.effect.VideoEffectFactory;
import com.netease.vcloud.video.render.NeteaseView;

final class VideoManager {
    /**
     * Monitor the capture thread waits on until the background thread finishes one byte-buffer
     * frame.
     */
    final Object lock = new Object();
    /**
     * 视频帧率控制器
     */
    VideoDecimator decimator;
    /**
     * 第三方美颜回调
     */
    VideoCallback videoCallback;
    /**
     * 摄像头采集器
     */
    CameraVideoCapturer capturer;
    /**
     * 视频美颜/滤镜处理
     */
    VideoEffect effect;
    /**
     * 滤镜程度
     */
    float filterLevel;
    /**
     * 美颜程度
     */
    int beautyLevel;
    /**
     * 滤镜类别
     */
    VideoEffect.FilterType filterType = VideoEffect.FilterType.none;
    /**
     * SDK回调的接口
     */
    RecordCallback eventListener;
    /**
     * 采集帧的接收者
     */
    FrameListener frameListener;
    Context context;
    /**
     * Reused for every frame; filled from the camera SurfaceTexture and passed to renderView.draw.
     */
    float[] transformMatrix = new float[16];
    /**
     * 预览界面显示控件
     */
    NeteaseView renderView;
    TextureRecorder textureRecorder;
    int width;
    int height;
    /**
     * 开始时丢弃、不显示的帧数
     */
    volatile int skipFrames = 2;
    private Handler handler;
    private int frameRate;
    private boolean frontCamera;
    private final String tag = "VideoManager";
    private BackgroundThread backgroundThread;

    VideoManager(Context context, boolean front, VideoCallback videoCallback) {
        AbstractLog.init(LogUtil.instance());
        this.frontCamera = front;

        this.context = context;
        this.decimator = new VideoDecimator();
        this.videoCallback = videoCallback;
        // The background thread and handler exist only when a VideoCallback is given; otherwise
        // postToBackground returns false.
        if (videoCallback != null) {
            HandlerThread thread = new HandlerThread("OtherEffectThread");
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        // 创建摄像头采集器
        this.capturer = (CameraVideoCapturer) VideoCapturerFactory.createCameraCapturer(this.frontCamera, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public final void onCameraError(String s) {
                if (VideoManager.this.eventListener != null) {
                    VideoManager.this.eventListener.onError(s);
                }
            }

            @Override
            public final void onCameraOpening(int i) {
                if (VideoManager.this.eventListener != null) {
                    VideoManager.this.eventListener.onStateChanged(true);
                }
            }

            @Override
            public final void onFirstFrameAvailable() {
                LogUtil.instance().i(VideoManager.this.tag, "VideoCapturer onFirstFrameAvailable");
                // The first camera frame is what reports a start to the owner, as onRecordStarted.
                if (VideoManager.this.eventListener != null) {
                    VideoManager.this.eventListener.onRecordStarted();
                }
            }

            @Override
            public final void onCameraFreezed(String s) {
            }

            @Override
            public final void onCameraClosed() {
                if (VideoManager.this.eventListener != null) {
                    VideoManager.this.eventListener.onStateChanged(false);
                }
            }
        }, this.videoCallback == null);

        this.capturer.initialize(context, new CapturerObserver() {
            @Override
            public final void onCapturerStarted(boolean enabled) {
                LogUtil.instance().i(VideoManager.this.tag, "VideoCapturer onCapturerStarted : " + enabled);
            }

            @Override
            public final void onCapturerStopped() {
                LogUtil.instance().i(VideoManager.this.tag, "VideoCapturer onCapturerStopped : ");
            }

            @Override
            public final void onByteBufferFrameCaptured(int textureId, final byte[] data, final CaptureConfig config, final int width, int height, boolean isVerticalFlip, long timestamp) {
                // Without a VideoCallback, byte-buffer frames are ignored.
                if (VideoManager.this.videoCallback == null) {
                    return;
                }

//                    第三方美颜SDK
//                    这里需要等待返回的结果，所以使用同步的方式
                synchronized (VideoManager.this.lock) {
                    // The capture thread holds lock while posting and then calls wait, which
                    // releases it. The runnable can only notify after taking lock, so its notify
                    // cannot come before the wait begins.
                    VideoManager.this.postToBackground(new Runnable() {
                        @Override
                        public final void run() {
                            int textureWidth = config.width;
                            int textureHeight = config.height;
                            // 准备预览用的Texture
                            if (VideoManager.this.textureRecorder == null) {
                                VideoManager.this.textureRecorder = TextureRecorder.create();
                                VideoManager.this.textureRecorder.setSize(textureWidth, textureHeight);
                                VideoManager.this.textureRecorder.start();
                            }

                            SurfaceTexture surfaceTexture = VideoManager.this.capturer.getCameraTexture();
                            // Errors from updateTexImage or the matrix read are swallowed, and the
                            // frame goes on with the matrix left from the previous frame.
                            try {
                                surfaceTexture.updateTexImage();
                                surfaceTexture.getTransformMatrix(VideoManager.this.transformMatrix);
                            } catch (Exception e) {
                            }

                            VideoManager.this.decimator.updateIncomingFrame();
                            if (VideoManager.this.decimator.dropFrame()) {
                                // A dropped frame must still notify; otherwise the capture thread
                                // would stay blocked in wait.
                                synchronized (VideoManager.this.lock) {
                                    VideoManager.this.lock.notify();
                                }
                                return;
                            }

                            // 调用接口，采集的数据回调
                            int processedTexture = VideoManager.this.videoCallback.onVideoCapture(data, config.width, config.height, width);
                            // 将该次采集到的图片显示到预览界面上
                            if (VideoManager.this.renderView != null) {
                                VideoManager.this.renderView.draw(processedTexture, VideoManager.this.transformMatrix, textureWidth, textureHeight);
                            }
                            // 将数据传给编码器编码
                            if (VideoManager.this.frameListener != null) {
                                VideoManager.this.frameListener.onFrameAvailable(processedTexture, surfaceTexture);
                            }

                            // Notifying only after drawing and forwarding keeps the capture thread
                            // held until the frame is fully handled.
                            synchronized (VideoManager.this.lock) {
                                VideoManager.this.lock.notify();
                            }
                        }
                    });
                    try {
//                            等待第三方美颜处理后返回结果
                        VideoManager.this.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public final void onOutputFormatRequest(int i, int i1, int i2) {
            }

            @Override
            public final void onTextureFrameCaptured(final int textureId, final SurfaceTexture surfaceTexture, int width, int height, int oritation, final int isPortrait, final boolean isFrontCam, long timestamp) {
                Context context1 = VideoManager.this.context;

//                    第一次使用时初始化VCloud美颜
                if (VideoManager.this.effect == null) {
                    VideoManager.this.effect = VideoEffectFactory.getVCloudEffect();
                    VideoManager.this.effect.init(context1, true, false);
                    VideoManager.this.setFilterLevel(VideoManager.this.filterLevel);
                    VideoManager.this.setBeautyLevel(VideoManager.this.beautyLevel);
                    VideoManager.this.setFilterType(VideoManager.this.filterType);

                    LogUtil.instance().i(VideoManager.this.tag, "initEffect useFilter: " + true);
                }

                // The frame is counted and the SurfaceTexture is latched before the drop check, so
                // a dropped frame still consumes the camera image.
                VideoManager.this.decimator.updateIncomingFrame();

                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(VideoManager.this.transformMatrix);

                if (VideoManager.this.decimator.dropFrame()) {
                    return;
                }

                // 调用VCloud美颜，得到处理过的Texture
                int processedTexture = VideoManager.this.effect.filterTexture(textureId, VideoManager.this.width, VideoManager.this.height);

                // 跳过开始的几帧
                if (VideoManager.this.skipFrames > 0) {
                    VideoManager.this.skipFrames--;
                    return;
                }

                // 将该次采集到的图片显示到预览界面上
                if (VideoManager.this.renderView != null) {
                    VideoManager.this.renderView.draw(processedTexture, VideoManager.this.transformMatrix, VideoManager.this.width, VideoManager.this.height);
                }
                // 将数据传给编码器编码
                if (VideoManager.this.frameListener != null) {
                    VideoManager.this.frameListener.onFrameAvailable(processedTexture, surfaceTexture);
                }
            }
        }, null);

        LogUtil.instance().i(this.tag, "init VideoManager  frontCamera: " + front);
    }

    /**
     * 把Runnable放到后台的Handler中执行
     *
     * @return 成功/失败
     */
    boolean postToBackground(Runnable runnable) {
        // The runnable is posted with this object as its token, to run as soon as the background
        // looper is free. false means there is no handler or the post failed.
        return this.handler != null && this.handler.postAtTime(runnable, this, SystemClock.uptimeMillis() + 0L);
    }

    /**
     * 释放视频采集器
     */
    public final void release() {
        LogUtil.instance().i(this.tag, "VideoManager release");
        if (this.capturer != null) {
            this.capturer.dispose();
            this.capturer = null;
        }

        if (this.effect != null) {
            LogUtil.instance().i(this.tag, "mEffect.unInit()");
            this.effect.unInit();
            this.effect = null;
        }

        // Stopping the background thread clears its loop flag and waits at most 3 seconds for it
        // to end. An interrupt is only logged, and the reference is dropped either way.
        if (this.backgroundThread != null) {
            try {
                this.backgroundThread.running = false;
                this.backgroundThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil.instance().e(this.tag, "stopBackgroundThread failed after 3s ", e);
            }

            this.backgroundThread = null;
            LogUtil.instance().i(this.tag, "stopBackgroundThread");
        }

        this.videoCallback = null;
        this.renderView = null;
        this.decimator = null;
        this.decimator = null;
        this.eventListener = null;
        this.frameListener = null;
        if (this.textureRecorder != null) {
            this.textureRecorder.release();
            this.textureRecorder = null;
        }

        if (this.handler != null) {
            // Quitting the looper ends the HandlerThread created in the constructor.
            this.handler.getLooper().quit();
            this.handler = null;
        }
    }

    /**
     * 设置滤镜程度
     */
    final synchronized void setFilterLevel(final float fl) {
        // The level is stored even before the effect exists, so the first texture frame can apply
        // it.
        this.filterLevel = fl;
        if (this.effect != null) {
            this.effect.setFilterLevel(fl);
        }
    }

    /**
     * 设置美颜程度
     */
    final synchronized void setBeautyLevel(final int level) {
        // As with the filter level, the value is kept for later and passed on now only if the
        // effect exists.
        this.beautyLevel = level;
        if (this.effect != null) {
            this.effect.setBeautyLevel(level);
        }
    }

    /**
     * 设置视频分辨率和帧率
     */
    final void setOutputFormat(int width, int height, int fps) {
        // The width and height become the effect's output size on the texture path and the render
        // view's init size; fps becomes the decimator's target.
        this.width = width;
        this.height = height;
        this.frameRate = fps;

        this.decimator.setTargetFrameRate(this.frameRate);
        if (this.renderView != null) {
            this.renderView.init(this.width, this.height);
        }
    }

    /**
     * 设置滤镜类型
     */
    final synchronized void setFilterType(VideoEffect.FilterType type) {
        // A null type leaves the stored filter type unchanged.
        if (type != null) {
            this.filterType = type;
        }

        if (this.effect != null) {
            this.effect.setFilterType(type);
        }
    }

    /**
     * 切换摄像头的结果
     */
    final class CameraSwitchCallback implements CameraVideoCapturer.CameraSwitchHandler {
        @Override
        public final void onCameraSwitchDone(boolean isFrontCamera) {
            // A successful switch only updates the remembered camera facing; a failure is reported
            // through onError.
            VideoManager.this.frontCamera = isFrontCamera;
        }

        @Override
        public final void onCameraSwitchError(String error) {
            if (VideoManager.this.eventListener != null) {
                VideoManager.this.eventListener.onError(error);
            }
        }
    }

    /**
     * 放到后台运行的线程
     */
    private final class BackgroundThread extends Thread {
        boolean running;
        private int sleepMillis;

        @Override
        public final void run() {
            // The loop only sleeps and ends once release clears running.
            while (running) {
                SystemClock.sleep(sleepMillis);
            }
        }
    }

}
