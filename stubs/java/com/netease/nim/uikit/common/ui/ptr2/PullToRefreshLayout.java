/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.ui.ptr2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one content view. Pulling down at its top (or up at its bottom, when enabled) far enough and
 * letting go starts a refresh: a line of text shows above (below) the content until setRefreshing(false).
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private OnRefreshListener listener;
    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    private boolean refreshing;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int trigger;
    private float downY;
    private float offset;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        header = label(context, "下拉刷新");
        footer = label(context, "上拉加载更多");
    }

    private TextView label(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.GRAY);
        v.setGravity(Gravity.CENTER);
        v.setVisibility(GONE);
        addView(v);
        return v;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (true) or ends (false) the refreshing state; no listener is called. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            header.setVisibility(GONE);
            footer.setVisibility(GONE);
        } else if (footer.getVisibility() != VISIBLE) {
            header.setText("正在刷新...");
            header.setVisibility(VISIBLE);
        }
        offset = 0;
        requestLayout();
    }

    /** Starts a pull-down refresh as if the user had pulled. */
    public void autoRefresh() {
        setRefreshing(true);
        if (listener != null) listener.onPullDownToRefresh();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != header && c != footer) return c;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (refreshing || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                dragging = dy > touchSlop && pullDownEnable && !content.canScrollVertically(-1)
                        || dy < -touchSlop && pullUpEnable && !content.canScrollVertically(1);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = (ev.getY() - downY) / 2;
                if (offset > 0 && !pullDownEnable || offset < 0 && !pullUpEnable) offset = 0;
                TextView label = offset > 0 ? header : footer;
                (offset > 0 ? footer : header).setVisibility(GONE);
                label.setVisibility(offset == 0 ? GONE : VISIBLE);
                label.setText(Math.abs(offset) >= trigger ? "松开刷新" : offset > 0 ? "下拉刷新" : "上拉加载更多");
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean down = offset >= trigger;
                boolean up = -offset >= trigger;
                dragging = false;
                offset = 0;
                if ((down || up) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    (down ? header : footer).setText(down ? "正在刷新..." : "正在加载...");
                    (down ? footer : header).setVisibility(GONE);
                    requestLayout();
                    if (listener != null) {
                        if (down) listener.onPullDownToRefresh();
                        else listener.onPullUpToRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c == header || c == footer) {
                c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(trigger, MeasureSpec.EXACTLY));
            } else {
                measureChild(c, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int shift = (int) offset;
        if (refreshing) shift = header.getVisibility() == VISIBLE ? trigger : footer.getVisibility() == VISIBLE ? -trigger : 0;
        header.layout(0, shift - trigger, w, shift);
        footer.layout(0, h + shift, w, h + shift + trigger);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != header && c != footer) c.layout(0, shift, w, shift + h);
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
