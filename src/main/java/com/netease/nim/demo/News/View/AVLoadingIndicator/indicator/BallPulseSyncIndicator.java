/*
 * Draws three equal circles in a row across the full width and bobs each one up and back down
 * forever, staggered so they move as a wave. createAnimation starts one animator per circle that
 * writes its vertical offset into translateYFloats and calls postInvalidate, and draw reads those
 * offsets each time it runs.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BallPulseSyncIndicator extends BaseIndicatorController {


    float[] translateYFloats = new float[3];


    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Two 4-unit gaps plus three diameters fill the width: for a width of 68, radius = (68 -
        // 8) / 6 = 10.
        float radius = (getWidth() - circleSpacing * 2) / 6;
        // Centre of the first circle: with width 68 and radius 10, x = 34 - 24 = 10, which gives
        // centres at 10, 34 and 58.
        final float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            final float translateX = radius * 2 * i + x + circleSpacing * i;
            canvas.translate(translateX, translateYFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void createAnimation() {
        float circleSpacing = 4;
        float radius = (getWidth() - circleSpacing * 2) / 6;
        int[] delays = new int[]{70, 140, 210};
        for (int i = 0; i < 3; i++) {

            final int index = i;

            // The offset goes from mid-height up by one diameter and back, so at the peak of its
            // cycle each circle has lifted 2 * radius.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(getHeight() / 2, getHeight() / 2 - radius * 2, getHeight() / 2);

            scaleAnim.setDuration(600);

            scaleAnim.setRepeatCount(-1);

            scaleAnim.setStartDelay(delays[i]);

            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    translateYFloats[index] = (float) animation.getAnimatedValue();

                    postInvalidate();

                }
            });

            scaleAnim.start();

        }
    }
}
