/*
 * An image view whose AnimationDrawable background starts when the view becomes visible and stops
 * when it is hidden or gone, so callers drive the animation only through setVisibility.
 */
package com.netease.nim.demo.video.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 说话时的动画效果
 */
public class AudioAnimateView extends ImageView {

    /**
     * Read once at construction, so a background set later is never picked up; the view animates only with an
     * AnimationDrawable background from its attributes.
     */
    AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();

    public AudioAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioAnimateView(Context context) {
        super(context);
    }

    @Override
    public void setVisibility(int visibility) {
        // 隐藏时停止动画，可见时开启动画
        if (animationDrawable != null && (visibility == GONE || visibility == INVISIBLE)) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        } else if (animationDrawable != null && visibility == VISIBLE) {
            // The start is posted to the view's message queue instead of running inline, so it
            // runs after this call has returned.
            post(new Runnable() {

                @Override
                public void run() {
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }

                }
            });
        }

        // The superclass is called only when the value changes, but the start or stop above runs
        // on every call, including repeated ones.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }
}
