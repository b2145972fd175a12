package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;

import java.util.List;

/**
 * 最新 / 最热 / 钉新闻列表（NewsPopupWindow）
 */
public class NewsPopAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<NewsPopItem> data;

    public NewsPopAdapter(Context context, List<NewsPopItem> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NewsPopItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_pop_item, parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        txtName.setTypeface(DemoCache.typeface);
        txtTime.setTypeface(DemoCache.typeface);
        NewsPopItem item = getItem(position);
        txtName.setText(StringUtils.removeAnyTypeStr(item.title));
        long time = StringUtils.removeNullToLong(item.releaseDate);
        txtTime.setText(time > 0 ? DateTimeUtil.longToString(time, DateTimeUtil.PATTERN_DATETIME) : "");
        return convertView;
    }
}
