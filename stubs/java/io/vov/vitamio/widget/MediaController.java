/*
 * Stand-in for Vitamio (not served): the playback controller view a VideoView is given.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps the player only and draws nothing, unlike Vitamio's controller with its play button and
 * seek bar.
 */
public class MediaController extends FrameLayout {
    protected VideoView player;

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayer(VideoView player) {
        this.player = player;
    }
}
