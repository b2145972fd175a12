/*
 * Stand-in for Vitamio (not served): a SurfaceView that plays a URI with android.media.MediaPlayer
 * and reports to Vitamio-style listeners.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private android.media.MediaPlayer player;
    private MediaPlayer wrapper;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared;
    private MediaPlayer.OnCompletionListener onCompletion;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnInfoListener onInfo;
    private MediaPlayer.OnBufferingUpdateListener onBuffering;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        release();
        prepared = false;
        player = new android.media.MediaPlayer();
        wrapper = new MediaPlayer(player);
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(wrapper);
                }
                if (seekWhenPrepared > 0) {
                    mp.seekTo((int) seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletion != null) {
                    onCompletion.onCompletion(wrapper);
                }
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return onInfo != null && onInfo.onInfo(wrapper, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (onBuffering != null) {
                    onBuffering.onBufferingUpdate(wrapper, percent);
                }
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            android.util.Log.e("VideoView", "open " + uri, e);
        }
    }

    /**
     * This only hands the view to the controller as its player, while Vitamio's VideoView also
     * anchors the controller to this view and enables it.
     */
    public void setMediaController(MediaController controller) {
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    /** Layout modes are a Vitamio scaling option; the surface keeps the view's size here. */
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(long msec) {
        if (player != null && prepared) {
            player.seekTo((int) msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0L;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
