/*
 * Callback for a long press on a RecyclerView row, given the row's view and its position.
 */
package com.netease.nim.demo.main.adapter.interfaces;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
    void onItemLongClick(View v, int position);
}
