/*
 * Backs a ListView of news items using the same dsp_item row layout, showing the title and date of
 * each NewsPopItem. The date comes from addDate, falling back to releaseDate. A type label is also
 * computed, but the status view is hidden on every bind. getView caches row views in a
 * BaseViewHolder tag when a row is first inflated, then reapplies text and day or night colours
 * for the current position.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.uikit.ConfigUitls;

import java.text.ParseException;
import java.util.List;

public class NewsSC_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NewsPopItem> data;
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd HH:mm:ss";

    private final Context context;
    // 判断是否是夜间模式
    private boolean isNight = false;
    public NewsSC_Adapter(Context context, List<NewsPopItem> list) {
        inflater = LayoutInflater.from(context);
        data = list;
        this.context = context;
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
        // Positions double as ids, so an id is tied to a position only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // View lookups and typeface setup happen only when a new row is inflated. Reused rows take
        // their holder from the tag.
        if (convertView == null) {
            holder = new BaseViewHolder();
            convertView = inflater.inflate(R.layout.dsp_item, parent, false);

            holder.sdfdsf = (RelativeLayout) ToolsUtils.getAdapterView(convertView, R.id.sdfdsf);
            holder.txtNumae = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_name);
            holder.txtNumae.setTypeface(ConfigUitls.typeface);

            holder.txtTime = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_time);
            holder.txtTime.setTypeface(ConfigUitls.typeface);
            holder.txtStatus = (TextView) ToolsUtils.getAdapterView(convertView, R.id.txt_status);
            holder.txtStatus.setTypeface(ConfigUitls.typeface);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        NewsPopItem dspItem = getItem(position);
        holder.txtNumae.setText(StringUtils.removeAnyTypeStr(dspItem.title));
        String time = "";
        // addDate wins when both dates are set. If addDate is empty and releaseDate is set,
        // releaseDate is shown. If neither is set, time stays empty and no date appears.
        if (!StringUtils.isEmpty(dspItem.addDate)) {
            time = StringUtils.removeAnyTypeStr(dspItem.addDate);
        } else if (!StringUtils.isEmpty(dspItem.releaseDate)) {
            time = StringUtils.removeAnyTypeStr(dspItem.releaseDate);
        }
        String da = "";
        if (!"".equals(time)) {
            try {
                // Parses the chosen value as a long and formats it as yyyy-MM-dd HH:mm:ss. A
                // ParseException is printed and leaves da empty.
                da = DateTimeUtil
                        .longToString(Long.parseLong(time), PATTERN_DATETIME_FULL);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.txtTime.setText(da);

        String stu = StringUtils.removeAnyTypeStr(dspItem.type);
        String type = "";
        // Codes "1", "2" and "3" map to labels, and any other code gives an empty label.
        switch (stu) {
            case "1":
                type = "新闻";
                break;
            case "2":
                type = "最热新闻";
                break;
            case "3":
                type = "最新新闻";
                break;
        }
        holder.txtStatus.setText(type);
        // The status view is hidden on every bind, so the label set just above never appears in
        // this list.
        holder.txtStatus.setVisibility(View.GONE);
        // Each branch sets background, title and time colours together, so reused rows never keep
        // colours from the previous mode.
        if (isNight) {
            holder.sdfdsf.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.txtNumae.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.txtTime.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.sdfdsf.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            holder.txtNumae.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.txtTime.setTextColor(ContextCompat.getColor(context, R.color.zt_not));
        }
        return convertView;
    }
    /**
     * Affects only rows bound after the call. Rows already visible need a rebind to change.
     */
    public void setNight(boolean b) {
        isNight = b;
    }
    public class BaseViewHolder {
        public TextView txtNumae;
        public TextView txtTime;
        public TextView txtStatus;
        public RelativeLayout sdfdsf;
    }
}
