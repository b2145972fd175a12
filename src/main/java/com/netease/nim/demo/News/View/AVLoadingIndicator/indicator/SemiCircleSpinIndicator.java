/*
 * Draws one fixed arc and spins the whole target by animating its rotation property, rather than
 * redrawing the arc at new angles.
 */
package com.netease.nim.demo.News.View.AVLoadingIndicator.indicator;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        // Canvas angles start at 3 o'clock and run clockwise, so -60 with a 120 sweep gives an arc
        // centred on the right side.
        canvas.drawArc(rectF, -60, 120, false, paint);
    }

    @Override
    public void createAnimation() {

        // Goes 0 → 180 → 360 in 600 ms and repeats forever, so each cycle is one full turn.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0, 180, 360);

        rotateAnim.setDuration(600);

        rotateAnim.setRepeatCount(-1);

        rotateAnim.start();
    }
}
