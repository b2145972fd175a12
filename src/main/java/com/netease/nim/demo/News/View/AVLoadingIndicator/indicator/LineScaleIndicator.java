/*
 * Draws five rounded bars whose heights pulse between full and 40 percent. The animators start 100
 * ms apart so the pulse runs across the bars, and each writes its bar's value and posts a redraw
 * of the target view.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Five vertical bars, each scaled in height by scaleYFloats[i]. */
public class LineScaleIndicator extends BaseIndicatorController {

    float[] scaleYFloats = new float[]{1, 1, 1, 1, 1};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The width is cut into 11 slots and bar i is centred at (2 + 2i) slots minus half a slot:
        // width 110 gives centres 15, 35, 55, 75, 95, each bar one slot wide.
        float translateX = getWidth() / 11f;
        float translateY = getHeight() / 2f;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.translate((2 + i * 2) * translateX - translateX / 2, translateY);
            canvas.scale(1, scaleYFloats[i]);
            // Half-height is height / 2.5, so at scale 1 a bar spans 80% of the view about its
            // vertical centre.
            RectF rectF = new RectF(-translateX / 2, -getHeight() / 2.5f, translateX / 2, getHeight() / 2.5f);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            canvas.restore();
        }
    }

    @Override
    public void createAnimation() {
        long[] delays = new long[]{100, 200, 300, 400, 500};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            // -1 is ValueAnimator.INFINITE: the 1 to 0.4 to 1 cycle repeats every second for as
            // long as the animator runs.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();
        }
    }
}
