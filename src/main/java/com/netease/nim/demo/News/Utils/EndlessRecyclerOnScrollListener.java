/*
 * Calls onLoadMore when a list with a LinearLayoutManager is scrolled forward and its last item is
 * visible.
 */
package com.netease.nim.demo.News.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Calls onLoadMore when a linear list is scrolled forward to its last item. */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only forward motion counts; the onScrolled(0, 0) sent after a layout pass and any
        // backward scroll never trigger.
        if ((dx > 0 || dy > 0) && manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // Example: with 20 items, last visible index 19 == 20 - 1 triggers; it fires again on
            // each further forward scroll at the end, so subclasses must guard repeated loads. An
            // empty list gives -1 and is skipped.
            if (last >= 0 && last == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }
    }

    public abstract void onLoadMore();
}
