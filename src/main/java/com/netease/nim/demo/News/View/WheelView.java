/*
 * Draws the rows of a WheelViewAdapter itself instead of hosting child views, keeping only
 * currentItem and a fractional scrollOffset in pixels. A drag adds to scrollOffset in scrollBy,
 * which turns each half-row crossing into a one-step setCurrentItem and pulls the offset back by a
 * full row. onDraw can then place every row relative to the current one. setCurrentItem clamps the
 * index to the adapter's count and fires the changing listeners. Scrolling listeners hear the
 * start and end of a drag, and clicking listeners hear a tap that never became a drag.
 */
package com.netease.nim.demo.News.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.netease.nim.demo.News.Adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker drawing visibleItems rows of a WheelViewAdapter around the current item. Dragging
 * moves the current item row by row (changing listeners), a drag start/end goes to the scrolling
 * listeners and a tap on a row to the clicking listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    private float scrollOffset;
    private float lastY;
    private float downY;
    private boolean scrolling;
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    /**
     * On a data change the current index is clamped again to the new item count, which may fire
     * the changing listeners.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem);
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The observer moves from the old adapter to the new one, so the old adapter's changes no
        // longer redraw this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setCurrentItem(currentItem);
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (kept inside the adapter's items) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamped into 0..count-1, or 0 with no items: with 5 items, 9 becomes 4 and -2 becomes 0.
        int next = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        // Listeners fire only on a real change, so setting the same index again redraws without
        // notifying.
        if (next != currentItem) {
            int old = currentItem;
            currentItem = next;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, next);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener l) {
        changingListeners.add(l);
    }

    public void removeChangingListener(OnWheelChangedListener l) {
        changingListeners.remove(l);
    }

    public void addScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.add(l);
    }

    public void removeScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.remove(l);
    }

    public void addClickingListener(OnWheelClickedListener l) {
        clickingListeners.add(l);
    }

    public void removeClickingListener(OnWheelClickedListener l) {
        clickingListeners.remove(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec. Height asks for visibleItems rows (5 rows of 80 px =
        // 400 px), and resolveSize lets the parent cap it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        // Visible row k (0 at the top) shows item currentItem + k - half, so the current item sits
        // in row half; with 5 visible rows, half is 2.
        int half = visibleItems / 2;
        // One extra row is drawn beyond each end, so a row sliding in while scrollOffset is
        // non-zero is already painted.
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = currentItem + i;
            // Rows are fetched from the adapter on every draw, with no view to reuse and no
            // parent. Indexes outside the data get the adapter's empty item, and a null row is
            // skipped.
            View row = index >= 0 && index < adapter.getItemsCount()
                    ? adapter.getItem(index, null, null) : adapter.getEmptyItem(null, null);
            if (row == null) {
                continue;
            }
            // Each row is measured and laid out to the view's width and one itemHeight before it
            // draws.
            row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            // Every row is shifted by the same scrollOffset, so during a drag all rows move
            // together with the finger.
            canvas.translate(0, (half + i) * itemHeight + scrollOffset);
            row.draw(canvas);
            canvas.restore();
        }
        // Two lines frame the current item's row, half and half+1 rows from the top.
        canvas.drawLine(0, half * itemHeight, getWidth(), half * itemHeight, linePaint);
        canvas.drawLine(0, (half + 1) * itemHeight, getWidth(), (half + 1) * itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                if (getParent() != null) {
                    // Stops an enclosing scrolling parent from taking over the gesture; returning
                    // true claims the rest of it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within touchSlop of the down point is ignored, which leaves room for a
                // tap. lastY still follows the finger, so once the slop is passed the wheel moves
                // only by later distance.
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    scrollBy(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    // Ending a drag zeroes the offset, snapping the wheel to the current row at
                    // once without animation.
                    scrollOffset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The tapped row is y / itemHeight, shifted so row half is the current item.
                    // With 80 px rows and current item 7, a tap at y 250 gives row 3 and index 7 +
                    // 3 - 2 = 8. A CANCEL without a drag fires nothing.
                    int index = currentItem + (int) (event.getY() / itemHeight) - visibleItems / 2;
                    if (index >= 0 && index < adapter.getItemsCount()) {
                        for (OnWheelClickedListener l : clickingListeners) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A finger moving down gives a positive dy and walks back to earlier items. With 80 px rows,
     * an offset of 50 passes half a row (40), so the wheel moves to the previous item and the
     * offset becomes -30. At the first or last item the loops stop, and the final clamp keeps the
     * offset within half a row.
     */
    private void scrollBy(float dy) {
        scrollOffset += dy;
        while (scrollOffset > itemHeight / 2f && currentItem > 0) {
            scrollOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
            scrollOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
        invalidate();
    }
}
