/*
 * Custom view that reads its animation type and colour from XML, builds the matching indicator
 * controller once in the constructor and gives it this view as target. Each onDraw asks the
 * controller to paint the current frame with the shared fill paint. The controller's animators
 * change their frame values and call postInvalidate on this view, which brings the next onDraw.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.BallPulseSyncIndicator;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.BaseIndicatorController;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.LineScaleIndicator;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.LineScalePulseOutIndicator;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.LineScalePulseOutRapidIndicator;
import com.netease.nim.demo.News.View.AVLoadingIndicator.indicator.SemiCircleSpinIndicator;

/**
 * Animated loading indicator. The XML attribute indicator picks the animation (BallPulseSync by
 * default), indicator_color its colour (white by default). The animation starts on the first
 * draw, when the view has its size.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Values of the indicator XML attribute; any value other than 1 to 4, including 0, takes the
     * default branch and gives BallPulseSync.
     */
    public static final int BallPulseSync = 0;
    public static final int LineScale = 1;
    public static final int LineScalePulseOut = 2;
    public static final int LineScalePulseOutRapid = 3;
    public static final int SemiCircleSpin = 4;

    /**
     * Colour and FILL style are set once in the constructor; the controller draws every frame with
     * this one paint.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseIndicatorController controller;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the one-argument constructor attrs is null, so both attributes fall back to their
        // defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
        int indicator = a.getInt(R.styleable.AVLoadingIndicatorView_indicator, BallPulseSync);
        paint.setColor(a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, Color.WHITE));
        // The TypedArray is returned once both values are read and must not be used after this.
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
        switch (indicator) {
            case LineScale:
                controller = new LineScaleIndicator();
                break;
            case LineScalePulseOut:
                controller = new LineScalePulseOutIndicator();
                break;
            case LineScalePulseOutRapid:
                controller = new LineScalePulseOutRapidIndicator();
                break;
            case SemiCircleSpin:
                controller = new SemiCircleSpinIndicator();
                break;
            default:
                controller = new BallPulseSyncIndicator();
                break;
        }
        // The target must be set before any draw, since the controller's size and redraw calls all
        // go through it.
        controller.setTarget(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of 30dp: at density 2.0 that is 60 px, which resolveSize keeps under
        // wrap_content (or the smaller limit under AT_MOST), while an exact size from the parent
        // overrides it.
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // initAnimation starts the animators only on its first call; waiting for a non-zero size
        // keeps them from starting before layout.
        if (getWidth() > 0 && getHeight() > 0) {
            controller.initAnimation();
        }
        // Still draws when the size is zero, using the values the controller currently holds.
        controller.draw(canvas, paint);
    }
}
