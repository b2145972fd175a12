/*
 * Keeps two matrices: base fits the drawable into the view, centred with its aspect kept, and
 * outer holds the user's zoom and pan. apply composes them into draw and installs it as the image
 * matrix. fit recomputes base when the size or drawable changes, and the gesture listeners change
 * only outer, so zoom is counted against the fitted picture. Every touch goes to both detectors
 * and then to ImageView.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView showing its picture fitted to the view, zoomed by pinching (1x to 4x), moved by
 * dragging when zoomed, and reset by a double tap. Clicks and long clicks still work.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix base = new Matrix();
    private final Matrix outer = new Matrix();
    /**
     * Result of base followed by outer, rebuilt from base on each apply so nothing accumulates.
     */
    private final Matrix draw = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type is what makes ImageView draw with the matrix passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float now = scale();
                // Clamps the step so total zoom stays within 1x to 4x: at 3.5x a factor of 1.3
                // would give 4.55x, so f becomes 4 / 3.5, about 1.14.
                float f = Math.max(1f / now, Math.min(MAX_SCALE / now, d.getScaleFactor()));
                // Scaling about the fingers' focus point keeps that point under them.
                outer.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging pans only when zoomed in; the distances are negated because onScroll
                // reports the distance scrolled, opposite to the finger's movement.
                if (scale() > 1f) {
                    outer.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                outer.reset();
                apply();
                return true;
            }
        });
    }

    /**
     * Reads only the X scale of outer, which is the zoom relative to the fitted picture; outer is
     * only ever scaled equally on both axes.
     */
    private float scale() {
        float[] v = new float[9];
        outer.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Guards calls made while ImageView's constructor runs, before this class's fields are
        // initialised.
        if (outer != null) {
            // A new picture drops the previous zoom and pan before being fitted.
            outer.reset();
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // Needs a drawable with an intrinsic size (a colour drawable reports -1) and a laid-out
        // view; onSizeChanged calls fit again once the size arrives.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void apply() {
        draw.set(base);
        draw.postConcat(outer);
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Passed on so click and long-click listeners keep working; returning true keeps the later
        // events of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }
}
