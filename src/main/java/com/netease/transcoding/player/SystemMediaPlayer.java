/*
 * Plays a list of video files one after another through Android's MediaPlayer, drawing frames into
 * a surface held by a VideoRenderer built from the given view. init checks each file's metadata
 * and stores the list. start then creates a MediaPlayer on the current file and prepares it
 * asynchronously; onPrepared sizes the renderer's drawer and begins playback. When a file ends, a
 * list of several files moves fileIndex on cyclically and reuses the same player, while a single
 * file simply loops. unInit stops playback, then waits until a task has run on the render thread
 * before quitting its looper and releasing the drawer and textures.
 */
package com.netease.transcoding.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.netease.transcoding.MediaMetadata;
import com.netease.transcoding.util.LogUtil;
import com.netease.vcloud.video.AbstractLog;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.IOException;

final class SystemMediaPlayer extends MediaPlayerAPI {
    private final String logTag = "MediaPlayerSysImpl";

    private int fileIndex;
    private String[] files;
    private MediaPlayer mediaPlayer;
    private VideoRenderer renderer;

    @Override
    public final boolean init(Context context, String[] files, NeteaseView neteaseView) throws IOException {
        // Logging is set up before the null checks, so the log file exists even when init returns
        // false.
        LogUtil.instance().initLogFile(context, LogUtil.LogLevel.INFO);
        AbstractLog.init(LogUtil.instance());

        LogUtil.instance().d(logTag, "------------- init ------------");
        if (context == null || files == null || neteaseView == null) {
            LogUtil.instance().e(logTag, "context == null || files == null || view == null so init failed");
            return false;
        }

        for (String file : files) {
            MediaMetadata.MetaData metaData = new MediaMetadata().parse(file);
            if (metaData != null) {
                // 输出文件属性
                LogUtil.instance().i(logTag, metaData.toString());
            }
            // Only the pixel count is limited to 1920*1080 = 2,073,600. So 1080x1920 portrait
            // passes, and 2560x1440 = 3,686,400 fails. The first bad file ends init, and later
            // files are not checked.
            if (metaData == null || !metaData.hasVideo || metaData.width == 0 || metaData.height == 0 || metaData.width * metaData.height > 1920 * 1080) {
                LogUtil.instance().e(logTag, "init failed because file parse error : " + file);
                return false;
            }
        }

        // These fields are assigned only after every file has passed, so a failed init leaves any
        // earlier files and renderer untouched.
        this.fileIndex = 0;
        this.files = files;
        renderer = new VideoRenderer(neteaseView);
        return true;
    }

    @Override
    public final boolean start() {
        LogUtil.instance().d(logTag, "------------- start ------------");
        return prepareAndPlay();
    }

    @Override
    public final void pause() {
        LogUtil.instance().d(logTag, "------------- pause ------------");
        // While the player is still preparing, isPlaying is false, so pause does nothing and
        // onPrepared will still start playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public final void resume() {
        LogUtil.instance().d(logTag, "------------- resume ------------");
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public final void stop() {
        LogUtil.instance().d(logTag, "------------- stop ------------");

        // stop is called only during playback, but release runs whenever a player exists. Clearing
        // the field afterwards turns the pause, resume and setVolume calls into no-ops.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    public final void unInit() {
        LogUtil.instance().d(logTag, "------------- unInit ------------");
        stop();

        if (this.renderer != null) {
            final VideoRenderer renderer = this.renderer;
            renderer.surface.release();
            renderer.surface = null;
            // The lock is held while the task is posted, and the task must take the same lock
            // before it can notify. It can therefore run notifyAll only after wait() below has
            // released the monitor, so the wake-up cannot be lost. Pending handler work is cleared
            // first, so the notify task is not queued behind it.
            synchronized (renderer.lock) {
                if (renderer.handler != null) {
                    renderer.handler.removeCallbacksAndMessages(null);
                }
                LogUtil.instance().d("DecodeSurfaceTexture", "unInitEffect start");
                renderer.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // wakes the caller waiting on the lock below
                        synchronized (renderer.lock) {
                            renderer.lock.notifyAll();
                        }
                    }
                });
                try {
                    LogUtil.instance().d("DecodeSurfaceTexture", "effect release wait");
                    renderer.lock.wait();
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The looper quits only after the render thread has run the posted task.
                if (renderer.handler != null) {
                    renderer.handler.getLooper().quit();
                    renderer.handler = null;
                }
            }
            // The drawer and surface texture are released only after the render thread's looper
            // has been told to quit.
            if (renderer.drawer != null) {
                renderer.drawer.unInit();
                renderer.drawer = null;
            }
            renderer.surfaceTexture.release();
            renderer.surfaceTexture = null;
            this.renderer = null;
        }

        // With files null, a later start returns false until init succeeds again.
        files = null;
        fileIndex = 0;
    }

    @Override
    public final void setVolume(float volume) {
        // The volume is applied only while playing, so a call made before onPrepared starts
        // playback is dropped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public final void setHue(float hue) {
        if (renderer != null) {
            // A hue of exactly 0 is not forwarded, so the filter keeps the last nonzero hue it
            // received. The other setters skip 1 for saturation and contrast, and 0 for brightness
            // and sharpen, in the same way.
            if (renderer.filter != null && hue != 0.0F) {
                renderer.filter.setHue(hue);
            }
        }
    }

    @Override
    public final void setSaturation(float saturation) {
        if (renderer != null) {
            if (renderer.filter != null && saturation != 1.0F) {
                renderer.filter.setSaturation(saturation);
            }
        }
    }

    @Override
    public final void setContrast(float contrast) {
        if (renderer != null) {
            if (renderer.filter != null && contrast != 1.0F) {
                renderer.filter.setContrast(contrast);
            }
        }
    }

    @Override
    public final void setBrightness(float brightness) {
        if (renderer != null) {
            if (renderer.filter != null && brightness != 0.0F) {
                renderer.filter.setBrightness(brightness);
            }
        }
    }

    @Override
    public final void setSharpen(float sharpen) {
        if (renderer != null) {
            if (renderer.filter != null && sharpen != 0.0F) {
                renderer.filter.setSharpen(sharpen);
            }
        }
    }

    /**
     * Requires a successful init, because renderer.surface is read with no null check. Each call
     * releases any previous MediaPlayer before creating a new one.
     */
    private boolean prepareAndPlay() {
        if (files == null) {
            LogUtil.instance().e(logTag, "play failed because file parse error");
            return false;
        }
        // Releasing the old player first means repeated start calls do not leave earlier players
        // holding the surface.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // fileIndex is 0 after init. After stop and start, playback resumes at whichever file
            // onCompletion last moved to.
            mediaPlayer.setDataSource(files[fileIndex]);
            mediaPlayer.setSurface(renderer.surface);

            // Preparation finishes later in onPrepared, so a true return means only that setup was
            // issued, not that playback or decoding has succeeded.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    try {
                        int width = player.getVideoWidth();
                        int height = player.getVideoHeight();

                        LogUtil.instance().i(logTag, "onPrepared " + " width: " + width + " height: " + height);

                        // The drawer is sized to the decoded video dimensions before playback
                        // starts, and this runs again for each file prepared.
                        VideoRenderer current = renderer;
                        current.videoWidth = width;
                        current.videoHeight = height;
                        if (current.drawer != null) {
                            current.drawer.init(current.videoWidth, current.videoHeight);
                        }

                        mediaPlayer.start();
                    } catch (Exception e) {
                        LogUtil.instance().e(logTag, "onPrepared failed", e);
                    }
                }
            });
            // For a single file, looping repeats it. The completion handler below moves on only
            // when there is more than one file.
            mediaPlayer.setLooping(files.length == 1);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    try {
                        if (files != null && files.length > 1) {
                            fileIndex++;
                            // With 3 files, the index goes 2 -> 3 and then wraps to 0, so the list
                            // repeats from the start.
                            if (fileIndex >= files.length) {
                                fileIndex = 0;
                            }

                            try {
                                player.stop();
                            } catch (IllegalStateException e) {
                                LogUtil.instance().e(logTag, "onCompletion stop failed", e);
                            }
                            // stop can throw from some player states, so it is caught on its own
                            // and reset still runs. Reset returns the player to idle, where
                            // setDataSource is allowed again.
                            player.reset();

                            LogUtil.instance().i(logTag, "onCompletion play next: " + files[fileIndex]);

                            player.setDataSource(files[fileIndex]);
                            player.setSurface(renderer.surface);
                            // The listeners set earlier stay attached, so onPrepared fires for
                            // this file, resizes the drawer and starts it.
                            mediaPlayer.prepareAsync();
                        }
                    } catch (Exception e) {
                        LogUtil.instance().e(logTag, "onCompletion failed", e);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int what, int extra) {
                    LogUtil.instance().e(logTag, "onError " + " what: " + what + " extra: " + extra);
                    // Returning false makes Android also call the completion listener, so with
                    // several files an error moves on to the next one.
                    return false;
                }
            });

        } catch (Exception e) {
            LogUtil.instance().e(logTag, "MediaPlayer exception", e);
            return false;
        }
        return true;
    }
}
