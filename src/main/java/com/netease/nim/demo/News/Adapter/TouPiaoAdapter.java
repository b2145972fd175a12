/*
 * Lists the options of a vote from a TouPiaoInfo, one row per TouPiaoItem with its text, its vote
 * count, a progress bar scaled to the vote's total and a status dot. The constructor always leaves
 * a non-null info and item list, so getCount and getItem work even when no vote data is given.
 * getView inflates tp_item only when no row can be reused, caches its views in the ViewHolder tag
 * and rebinds the current item.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.TouPiaoItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import java.util.ArrayList;

public class TouPiaoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private TouPiaoInfo touPiaoInfo;

    public TouPiaoAdapter(Context context, TouPiaoInfo info) {
        this.inflater = LayoutInflater.from(context);
        // A null info becomes an empty vote, and a null item list becomes an empty list. When only
        // items is null, the object that was passed in is changed.
        if (info == null) {
            info = new TouPiaoInfo();
        }
        if (info.items == null) {
            info.items = new ArrayList<>();
        }
        this.touPiaoInfo = info;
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
            convertView = inflater.inflate(R.layout.tp_item,
                    parent, false);
            holder.name = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_name);
            holder.name.setTypeface(DemoCache.typeface);
            holder.num = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_num);
            holder.num.setTypeface(DemoCache.typeface);
            holder.progressBar = (ProgressBar) ToolsUtils.getAdapterView(convertView, R.id.progressBar);
            holder.imgStatus = (ImageView) ToolsUtils.getAdapterView(convertView, R.id.img_msg_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TouPiaoItem info = getItem(position);
        if (info != null) {
            holder.name.setText(StringUtils.removeAnyTypeStr(info.voteItemText));

            // The bar's maximum is the vote's total. With allNum 10, an item with 3 votes fills
            // three tenths of the bar.
            holder.progressBar.setMax(touPiaoInfo.allNum);
            // With a total of zero or less, the bar is emptied and the count text cleared instead
            // of showing counts against an empty scale.
            if (touPiaoInfo.allNum <= 0) {
                holder.progressBar.setProgress(0);
                holder.num.setText("");
            } else {
                holder.num.setText(info.voteItemTurnout + "");
                holder.progressBar.setProgress(info.voteItemTurnout);
            }
            // Status 1 shows the red round drawable, and every other status shows its pressed
            // variant.
            if (info.status == 1) {
                holder.imgStatus.setImageResource(R.drawable.nim_red_round_button);
            } else {
                holder.imgStatus.setImageResource(R.drawable.nim_red_round_button_pressed);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView num;
        ProgressBar progressBar;
        ImageView imgStatus;
    }
}
