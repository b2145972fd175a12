/*
 * GridView whose height limit is replaced by a very large AT_MOST one, so it reports the height of
 * all its rows.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that takes the full height of its items, for use inside scrolling pages. */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a large size that still fits in the spec's size bits; under
        // AT_MOST GridView measures every row and takes their total.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
