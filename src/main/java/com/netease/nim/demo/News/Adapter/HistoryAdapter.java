/*
 * Feeds a RecyclerView with reading-history entries, one underlined title row per HistoryInfo, and
 * passes taps to a ViewItemClickListener. onCreateViewHolder makes this adapter the click handler
 * of each new row, and onBindViewHolder stores the row's position as its tag. onClick reads that
 * tag back to find the entry it hands to the listener. The list given to the constructor is kept
 * by reference, so addInfo changes the caller's list too.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.HistoryInfo;
import com.netease.nim.demo.News.Utils.StringUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 历史阅读 adapter
 *
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> implements View.OnClickListener{

    private LayoutInflater inflater;
    private List<HistoryInfo> historyInfos;

    public HistoryAdapter(Context context, List<HistoryInfo> data, ViewItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        historyInfos = data;
        onRecyclerViewItemClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The base RecyclerView adapter returns NO_ID here, so this override behaves exactly like
        // the default.
        return super.getItemId(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.his_item, parent, false);
        // One listener serves every row, and the tag written at bind time tells it which row was
        // tapped.
        view.setOnClickListener(this);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HistoryInfo myInfo = historyInfos.get(position);
        holder.mItem_tv.setText(StringUtils.removeAnyTypeStr(myInfo.title));
        // The tag is rewritten on every bind, so a recycled row's tag always matches the position
        // it now shows.
        holder.itemView.setTag(position);
    }
    /**
     * Replaces the whole list with the single given entry rather than appending to it, then
     * redraws every row. For example, five entries become one.
     */
    public void addInfo(HistoryInfo history) {
        historyInfos.clear();
        historyInfos.add(history);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(v, historyInfos.get((Integer) v.getTag()));
        }
    }

    @Override
    public int getItemCount() {
        return historyInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView mItem_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            mItem_tv.setTypeface(DemoCache.typeface);
            // setFlags replaces the paint's whole flag set, so anti-aliasing has to be switched
            // back on after it.
            mItem_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mItem_tv.getPaint().setAntiAlias(true);
        }
    }

    private ViewItemClickListener onRecyclerViewItemClickListener;

    public interface ViewItemClickListener {
        void onItemClick(View v, HistoryInfo info);
    }
}
