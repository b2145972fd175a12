/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * An adapter whose rows have several layouts (one per view type) and that fetches older items when
 * the list is scrolled to its top.
 */
public abstract class BaseMultiItemFetchLoadAdapter1<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    private final SparseIntArray layouts = new SparseIntArray();
    private RequestFetchMoreListener fetchMoreListener;
    private boolean fetching;
    private boolean fetchMoreEnable = true;

    public BaseMultiItemFetchLoadAdapter1(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, 0, data);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy < 0 && !rv.canScrollVertically(-1)) requestFetchMore();
                }
            });
        }
    }

    /** The view type of an item; each type needs addItemType(type, layout). */
    protected abstract int getViewType(T item);

    protected void addItemType(int viewType, int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        fetchMoreListener = listener;
    }

    public void setFetchMoreEnable(boolean enable) {
        fetchMoreEnable = enable;
    }

    private void requestFetchMore() {
        if (fetchMoreEnable && !fetching && fetchMoreListener != null) {
            fetching = true;
            fetchMoreListener.onFetchMoreRequested();
        }
    }

    /** Puts older items at the top; none left turns fetching off. */
    public void fetchMoreComplete(List<T> older) {
        fetching = false;
        if (older == null || older.isEmpty()) {
            fetchMoreEnable = false;
            return;
        }
        mData.addAll(0, older);
        notifyItemRangeInserted(0, older.size());
    }
}
