/*
 * Pulses the heights of five bars forever, with each bar's scale going from 1 to 0.3 and back over
 * 900 ms. Each animator writes its value into that bar's slot of the inherited scaleYFloats and
 * then calls postInvalidate.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.animation.ValueAnimator;

public class LineScalePulseOutIndicator extends LineScaleIndicator {

    @Override
    public void createAnimation() {
        // The symmetric delays start the middle bar first, then its two neighbours after 250 ms
        // and the outer pair after 500 ms, so the pulse spreads outward.
        long[] delays = new long[]{500, 250, 0, 250, 500};
        float[] values = new float[]{1, 0.3f, 1};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(values[0], values[1], values[2]);
            scaleAnim.setDuration(900);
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
