/*
 * Adds a header row whose height follows a downward drag at the top of the list, and a footer row
 * for loading more. Releasing the drag past headerRefreshHeight sets refreshing, holds the header
 * open and calls onRefresh. A tap on the footer, or the list coming to rest with its last position
 * shown, goes through startLoadMore. The refreshing and loadingMore flags stay set until
 * stopRefresh or stopLoadMore, and each blocks the other from starting.
 */
package com.netease.nim.demo.News.View.xView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (drag the top of the list down and let go) and load-more (the
 * footer, tapped or scrolled to, while setPullLoadEnable(true)). The owner answers
 * onRefresh/onLoadMore and ends them with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by finger distance divided by 1.8, so a 180 px drag opens it by 100 px.
     */
    private static final float DRAG_RATE = 1.8f;

    private IXListViewListener listener;
    private LinearLayout header;
    private TextView headerText;
    private TextView footerText;
    /**
     * 60 dp is both the release threshold for a refresh and the height the header is held at while
     * refreshing.
     */
    private int headerRefreshHeight;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 marks that no touch position is recorded yet.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        headerRefreshHeight = (int) (60 * density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        header.addView(headerText);
        // Starting at height 0 hides the header until a drag opens it; it is added as not
        // selectable.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        footerText.setText("查看更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerText, null, false);
        // Hidden until setPullLoadEnable(true).
        footerText.setVisibility(GONE);

        // The list listens to its own scroll state to notice reaching the end.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Shows (true) or hides (false) the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Turning load-more off clears a pending load, so a later enable can start a new one.
            loadingMore = false;
        }
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        // Ignored while load-more is off, a load is already running, or a refresh runs.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0, which fully hides the header.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose first event here is not ACTION_DOWN, so the first dy is 0 instead
        // of a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = header.getLayoutParams().height;
                // The header follows the finger only when the list is at its top and the header is
                // already open or the finger moves down. Returning true stops the list from
                // scrolling at the same time, and setSelection(0) pins it to the top. With a 60 px
                // threshold, a 126 px drag opens 70 px and switches to the release text.
                if (!refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
                    setHeaderHeight((int) (visible + dy / DRAG_RATE));
                    headerText.setText(header.getLayoutParams().height > headerRefreshHeight ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Any action other than DOWN and MOVE, including UP and CANCEL, ends the gesture.
                lastY = -1;
                if (!refreshing && header.getLayoutParams().height > 0) {
                    // Past the threshold a refresh starts unless a load is running; a shorter pull
                    // just collapses. While refreshing, the header is left as it is.
                    if (header.getLayoutParams().height > headerRefreshHeight && !loadingMore) {
                        refreshing = true;
                        headerText.setText("正在刷新...");
                        setHeaderHeight(headerRefreshHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so with 10 items the last position is 11,
        // the footer. startLoadMore itself ignores this while load-more is off.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
