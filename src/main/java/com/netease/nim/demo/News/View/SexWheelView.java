/*
 * Shows text rows in a ScrollView whose height fits 2*offset+1 rows. Offset blank rows are padded
 * above and below the items so the first and last items can reach the middle row. select is the
 * one place that clamps the index, scrolls to it, recolours the rows and optionally notifies, and
 * setItems, setSeletion and the settle check after a finger lift all go through it. Only the
 * settle check passes notify=true, so the listener hears about user scrolls but not programmatic
 * changes.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling wheel of text rows: offset rows show above and below the selected one, scrolling
 * settles on the nearest row and reports it to the listener.
 */
public class SexWheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private final int itemHeight;
    private OnWheelViewListener listener;
    /**
     * Polls scrollY every 50 ms after a finger lift and acts only once two readings in a row
     * match, which means the scroll has stopped. lastY starts at -1, so the first run always polls
     * again. It then picks the nearest row: with 80 px rows, scrollY 130 gives round(1.625) = 2.
     */
    private final Runnable settleCheck = new Runnable() {
        int lastY = -1;

        @Override
        public void run() {
            if (lastY != getScrollY()) {
                lastY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            select(Math.round(getScrollY() / (float) itemHeight), true);
        }
    };

    public SexWheelView(Context context) {
        this(context, null);
    }

    public SexWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40 dp per row, which is 80 px at density 2.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        if (!items.isEmpty()) {
            // Passes a copy because setItems clears items before adding the list, so passing items
            // itself would leave it empty.
            setItems(new ArrayList<>(items));
        }
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(row(""));
        }
        for (String s : items) {
            views.addView(row(s));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(row(""));
        }
        requestLayout();
        // Keeps the previous selection when it still fits, otherwise takes the last item:
        // selection 5 with 3 new items becomes 2. An empty list leaves selectedIndex unchanged.
        select(Math.min(selectedIndex, Math.max(0, items.size() - 1)), false);
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        return tv;
    }

    /** Selects the row (0-based) without telling the listener. */
    public void setSeletion(int position) {
        select(position, false);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index, boolean notify) {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(items.size() - 1, index));
        // The scroll position is index*itemHeight because the offset blank rows on top already put
        // item 0 in the middle at scrollY 0.
        final int y = selectedIndex * itemHeight;
        // The scroll is posted to the view's queue instead of run now, so it happens after this
        // call and after any rows just added.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        });
        // Children include the blank padding rows, so item selectedIndex is child selectedIndex +
        // offset: with offset 1, item 0 is child 1.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
        }
        if (notify && listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2*offset+1 rows, whatever the parent allows: offset 1 with
        // 80 px rows gives 240 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Dropping any pending check first keeps only one polling chain running per lift.
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
