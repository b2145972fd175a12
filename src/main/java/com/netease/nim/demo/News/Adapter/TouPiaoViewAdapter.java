/*
 * Lists vote options like the plain vote list, but without the status image. It adds a switch for
 * hiding counts and a rule that can empty a bar. The info can be replaced with setTouPiaoInfo and
 * read back with getTouPiaoInfo. getCount, getItem and getView all read the current info, so a
 * replacement shows up on the next refresh. The constructor turns a null info or null item list
 * into empty ones.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.TouPiaoItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import java.util.ArrayList;

public class TouPiaoViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private TouPiaoInfo touPiaoInfo;
    private boolean isShowNum;

    public TouPiaoViewAdapter(Context context, TouPiaoInfo info, boolean isShowNum) {
        this.inflater = LayoutInflater.from(context);
        if (info == null) {
            info = new TouPiaoInfo();
        }
        if (info.items == null) {
            info.items = new ArrayList<>();
        }
        this.touPiaoInfo = info;
        this.isShowNum = isShowNum;
    }

    /**
     * Stored as given, without the constructor's null replacement. Rows change only after the list
     * is refreshed, for example with notifyDataSetChanged.
     */
    public void setTouPiaoInfo(TouPiaoInfo touPiaoInfo) {
        this.touPiaoInfo = touPiaoInfo;
    }

    public TouPiaoInfo getTouPiaoInfo() {
        return touPiaoInfo;
    }

    /**
     * Read during getView, so it affects only rows bound afterwards.
     */
    public void setShowNum(boolean showNum) {
        isShowNum = showNum;
    }

    @Override
    public int getCount() {
        return touPiaoInfo.items.size();
    }

    @Override
    public TouPiaoItem getItem(int position) {
        return touPiaoInfo.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tp_view_item,
                    parent, false);
            holder.name = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_name);
            holder.name.setTypeface(DemoCache.typeface);
            holder.num = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_num);
            holder.num.setTypeface(DemoCache.typeface);
            holder.progressBar = (ProgressBar) ToolsUtils.getAdapterView(convertView, R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TouPiaoItem info = getItem(position);
        if (info != null) {
            holder.name.setText(StringUtils.removeAnyTypeStr(info.voteItemText));
            holder.num.setText(info.voteItemTurnout + "");
            // INVISIBLE rather than GONE keeps the count's space, so the row layout is the same
            // whether counts are shown or not.
            if (isShowNum) {
                holder.num.setVisibility(View.VISIBLE);
            } else {
                holder.num.setVisibility(View.INVISIBLE);
            }
            // Bars are scaled to allNum. With allNum 20 and a turnout of 5, the bar fills a
            // quarter.
            holder.progressBar.setMax(touPiaoInfo.allNum);
            // A bar is emptied only when myVote normalises to an empty string and differs from
            // this item's voteItemId. In every other case it shows the item's turnout.
            if ("".equals(StringUtils.removeAnyTypeStr(touPiaoInfo.myVote))
                    && !touPiaoInfo.myVote.equals(info.voteItemId)) {
                holder.progressBar.setProgress(0);
            } else {
                holder.progressBar.setProgress(info.voteItemTurnout);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView num;
        ProgressBar progressBar;
    }
}
