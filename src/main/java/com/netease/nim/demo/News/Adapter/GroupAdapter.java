/*
 * Binds a caller-owned list of GroupInfo rows to a ListView, one text row per room, drawn in the
 * shared DemoCache typeface. The list is read by reference, so changes to it appear after
 * notifyDataSetChanged. setBg picks the text color for rows bound after it is called.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.GroupInfo;
import com.netease.nim.demo.News.Utils.StringUtils;

import java.util.List;

/**
 * 最近聊天室列表（SelectDialog）
 */
public class GroupAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<GroupInfo> data;
    /**
     * True gives white text, false gives color_select_zt; getView is the only reader, so rows
     * already on screen keep their old color until they are bound again.
     */
    private boolean isNight = false;

    public GroupAdapter(Context context, List<GroupInfo> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept, not copied; a null list makes getCount throw.
        this.data = list;
    }

    public void setBg(boolean isNight) {
        this.isNight = isNight;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; typeface, text and color are all set again below, so
        // nothing from the previous item carries over.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_item, parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        txtName.setTypeface(DemoCache.typeface);
        GroupInfo info = getItem(position);
        String name = StringUtils.removeAnyTypeStr(info.name);
        // Example: a name of "null" or "  " becomes "" after removeAnyTypeStr, so the row shows
        // the trimmed roomId instead; if both are blank the row is empty.
        txtName.setText("".equals(name) ? StringUtils.removeAnyTypeStr(info.roomId) : name);
        txtName.setTextColor(ContextCompat.getColor(context, isNight ? R.color.white : R.color.color_select_zt));
        return convertView;
    }
}
