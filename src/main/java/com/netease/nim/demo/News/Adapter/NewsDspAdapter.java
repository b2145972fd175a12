/*
 * Fills a ListView of news items from NewsPopItem records, showing each item's title, a formatted
 * date and a Chinese label for its type. getView inflates dsp_item only when no row can be reused
 * and caches its child views in a BaseViewHolder stored as the row's tag. Every call then rebinds
 * text and colours for the current position. Night-mode colours are picked from isNight at bind
 * time, so setNight only affects rows bound after it.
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

public class NewsDspAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NewsPopItem> data;
    /**
     * Output format for the timestamps shown in txt_time.
     */
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd HH:mm:ss";

    // 判断是否是夜间模式
    private boolean isNight = false;

    private final Context context;

    public NewsDspAdapter(Context context, List<NewsPopItem> list) {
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
        // Item ids are plain positions, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // A null convertView means there is no row to reuse. The view lookups and typeface setup
        // below run once per inflated row, not on every bind.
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
        String time = StringUtils.removeAnyTypeStr(dspItem.date);
        String da = "";
        // An empty date skips parsing and leaves the time text blank.
        if (!"".equals(time)) {
            try {
                // The date string is read as a long and formatted with PATTERN_DATETIME_FULL. If
                // formatting throws ParseException, it is printed and da stays empty.
                da = DateTimeUtil
                        .longToString(Long.parseLong(time), PATTERN_DATETIME_FULL);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.txtTime.setText(da);

        String stu = StringUtils.removeAnyTypeStr(dspItem.type);
        String type = "";
        // Maps the raw type code to its label, for example "hotNews" gives "最热新闻". Any other code
        // leaves the label empty.
        switch (stu) {
            case "news":
                type = "新闻";
                break;
            case "hotNews":
                type = "最热新闻";
                break;
            case "lastestNews":
                type = "最新新闻";
                break;
            case "newsUrlDing":
                type = "新闻外链钉";
                break;
        }
        holder.txtStatus.setText(type);
        // Both branches set the background, title and time colours, so a recycled row never keeps
        // colours from the other mode. The status text colour is not touched here.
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
     * Only changes the flag. Rows already on screen keep their colours until they are bound again,
     * for example after notifyDataSetChanged.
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
