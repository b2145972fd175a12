package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One loading animation drawn into a target view: draw paints the current frame, createAnimation
 * starts the animators that change it (once, from initAnimation).
 */
public abstract class BaseIndicatorController {

    /**
     * Must be set before any size or invalidate call, since those use it without a null check.
     */
    private View mTarget;
    /**
     * Makes createAnimation run at most once per controller.
     */
    private boolean animationCreated;

    public void setTarget(View target) {
        this.mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    /**
     * Animator callbacks call this. postInvalidate may be called from any thread.
     */
    public void postInvalidate() {
        mTarget.postInvalidate();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract void createAnimation();

    /** Starts the animation the first time; later calls do nothing. */
    public void initAnimation() {
        if (!animationCreated) {
            animationCreated = true;
            createAnimation();
        }
    }
}
