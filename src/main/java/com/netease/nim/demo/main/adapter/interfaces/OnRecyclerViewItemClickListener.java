/*
 * Callback a RecyclerView adapter calls with the tapped row's view and its position.
 */
package com.netease.nim.demo.main.adapter.interfaces;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View v, int position);
}
