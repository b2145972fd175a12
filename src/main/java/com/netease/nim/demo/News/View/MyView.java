/*
 * View that fills its whole area with one colour, set through setColor; until then the paint keeps
 * Paint's default colour.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Area filled with the colour of the day's theme (calendar page). */
public class MyView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidate schedules a redraw so the new colour appears; it has to be called on the UI
        // thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
