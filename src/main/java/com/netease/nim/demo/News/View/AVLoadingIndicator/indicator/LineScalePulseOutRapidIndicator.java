/*
 * Works like the plain pulse-out variant, but each of the five bars scales from 1 to 0.4 and back
 * over 1000 ms, written into the inherited scaleYFloats, repeating forever.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.animation.ValueAnimator;

public class LineScalePulseOutRapidIndicator extends LineScaleIndicator {
    @Override
    public void createAnimation() {
        // Gaps of 200 ms between rings instead of 250 ms, so the wave reaches the outer bars in
        // 400 ms.
        long[] delays = new long[]{400, 200, 0, 200, 400};
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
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
