/*
 * Custom view that draws a horizontal bar with evenly spaced ticks and a round thumb, lets the
 * user drag the thumb, and snaps it to the nearest tick on release. Callers chain the setters and
 * then call applay(), which clears the cached thumb position and asks for a new layout and redraw,
 * so onDraw places the thumb again from thumbIndex. While a finger is down the thumb follows the
 * touch freely. On up or cancel, moveTo picks the rounded tick index, animates or jumps the thumb
 * there, and notifies the listener only if the index changed. Labels are drawn only when there are
 * exactly three ticks.
 */
package com.netease.nim.demo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with tickCount stops for the font size (小 / 标准 / 大 with three stops). Set up with the
 * fluent setters and applay(); reports the stop the thumb settles on.
 */
public class FontSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(FontSliderBar rangeBar, int index);
    }

    /**
     * Index i labels tick i; the array is used only when tickCount equals its length of 3.
     */
    private static final String[] FONT_TEXTS = {"小", "标准", "大"};

    private int tickCount = 3;
    private float tickHeight = 24;
    private int barColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private int textPadding = 20;
    private int thumbIndex = 0;
    private float thumbRadius = 30;
    /**
     * In sp; textPx turns it into pixels with the display's scaledDensity.
     */
    private int textSize = 14;
    private int thumbColorNormal = Color.WHITE;
    private int thumbColorPressed = Color.GRAY;
    private boolean animation = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb centre in pixels; -1 means not yet placed, so onDraw derives it from thumbIndex, which
     * is why setThumbIndex and applay reset it.
     */
    private float thumbX = -1;
    private boolean pressed;
    private OnSliderBarChangeListener listener;

    public FontSliderBar(Context context) {
        super(context);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSliderBar setTickCount(int tickCount) {
        // At least two ticks, so tickSpace never divides by zero (tickCount - 1 is at least 1).
        this.tickCount = Math.max(2, tickCount);
        return this;
    }

    public FontSliderBar setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        return this;
    }

    public FontSliderBar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public FontSliderBar setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontSliderBar setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public FontSliderBar setThumbIndex(int thumbIndex) {
        // Clamped with the current tickCount, so set the tick count first; with 3 ticks, 7 becomes
        // 2 and -1 becomes 0.
        this.thumbIndex = Math.max(0, Math.min(tickCount - 1, thumbIndex));
        thumbX = -1;
        return this;
    }

    public FontSliderBar setThumbRadius(float thumbRadius) {
        this.thumbRadius = thumbRadius;
        return this;
    }

    public FontSliderBar setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FontSliderBar setThumbColorNormal(int color) {
        this.thumbColorNormal = color;
        return this;
    }

    public FontSliderBar setThumbColorPressed(int color) {
        this.thumbColorPressed = color;
        return this;
    }

    public FontSliderBar withAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    /** Applies the settings. */
    public void applay() {
        thumbX = -1;
        requestLayout();
        invalidate();
    }

    public void setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
    }

    public int getThumbIndex() {
        return thumbIndex;
    }

    private float textPx() {
        return textSize * getResources().getDisplayMetrics().scaledDensity;
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float tickSpace() {
        // Gap between neighbouring ticks: the width left after insetting each side by the thumb
        // radius, split into tickCount - 1 parts; width 660, no padding, radius 30 and 3 ticks
        // gives (660 - 30 - 30) / 2 = 300.
        return (getWidth() - getPaddingRight() - thumbRadius - left()) / (tickCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the label, its padding and the larger of thumb diameter and tick height,
        // plus vertical padding; width is whatever the parent offers.
        int h = (int) (textPx() + textPadding + Math.max(thumbRadius * 2, tickHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is raised from the bottom by the thumb radius or half the tick height, whichever
        // is larger, so neither is clipped.
        float barY = getHeight() - getPaddingBottom() - Math.max(thumbRadius, tickHeight / 2);
        float space = tickSpace();
        if (thumbX < 0) {
            thumbX = left() + thumbIndex * space;
        }
        paint.setColor(barColor);
        paint.setStrokeWidth(3);
        canvas.drawLine(left(), barY, left() + space * (tickCount - 1), barY, paint);
        paint.setTextSize(textPx());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < tickCount; i++) {
            float x = left() + i * space;
            paint.setColor(barColor);
            canvas.drawLine(x, barY - tickHeight / 2, x, barY + tickHeight / 2, paint);
            if (tickCount == FONT_TEXTS.length) {
                paint.setColor(textColor);
                // Baseline sits textPadding above the top of the thumb or tick, whichever reaches
                // higher.
                canvas.drawText(FONT_TEXTS[i], x, barY - Math.max(thumbRadius, tickHeight / 2) - textPadding, paint);
            }
        }
        paint.setColor(pressed ? thumbColorPressed : thumbColorNormal);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumbX, barY, thumbRadius, paint);
        paint.setColor(barColor);
        // Filled first, then outlined in barColor; the style goes back to FILL afterwards because
        // the paint is shared.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbX, barY, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float space = tickSpace();
        // Touch x is clamped between the first and last tick, so the thumb never leaves the bar.
        float x = Math.max(left(), Math.min(left() + space * (tickCount - 1), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                thumbX = x;
                // Stops scrolling parents from taking over the gesture during a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // Nearest tick by rounding: with space 300 and x at left() + 460, 460 / 300 = 1.53
                // rounds to 2.
                int index = Math.round((x - left()) / space);
                moveTo(index, left() + index * space);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(int index, float target) {
        // Compared before thumbIndex is overwritten, so the listener fires only on a real change.
        boolean changed = index != thumbIndex;
        thumbIndex = index;
        if (animation) {
            // Runs from the drag position to the tick over 150 ms; thumbIndex is already final and
            // the listener is called at once, before the animation ends.
            ValueAnimator anim = ValueAnimator.ofFloat(thumbX, target).setDuration(150);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    thumbX = (float) a.getAnimatedValue();
                    invalidate();
                }
            });
            anim.start();
        } else {
            thumbX = target;
            invalidate();
        }
        if (changed && listener != null) {
            listener.onIndexChanged(this, index);
        }
    }
}
