/*
 * Shows users as list rows: avatar loaded by userNum, trimmed nickname and a sex icon. The first
 * getView for a new row finds its three child views and keeps them in a ViewHolder set as the
 * row's tag. Later calls with that recycled row take the holder from the tag and only rebind the
 * data.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

/**
 * 粉丝/关注的用户列表
 */
public class PeopleListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<User> data;

    public PeopleListAdapter(Context context, List<User> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public User getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.people_list_item, parent, false);
            holder = new ViewHolder();
            // getAdapterView first puts its own SparseArray in the row's tag, and setTag(holder)
            // below replaces it. From then on the tag is a ViewHolder, so getAdapterView must not
            // be called on this row again or its cast fails.
            holder.head = (HeadImageView) ToolsUtils.getAdapterView(convertView, R.id.img_people_head);
            holder.name = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_people_name);
            holder.name.setTypeface(DemoCache.typeface);
            holder.sex = (ImageView) ToolsUtils.getAdapterView(convertView, R.id.img_people_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = getItem(position);
        holder.head.loadBuddyAvatar(user.userNum);
        holder.name.setText(StringUtils.removeAnyTypeStr(user.nickName));
        // A value of 1 shows R.drawable.nan; any other value, including 0 or unset, shows
        // R.drawable.nv.
        holder.sex.setImageResource(user.sex == 1 ? R.drawable.nan : R.drawable.nv);
        return convertView;
    }

    /**
     * The child views of one row, found once and kept in that row's tag.
     */
    static class ViewHolder {
        HeadImageView head;
        TextView name;
        ImageView sex;
    }
}
