/*
 * Shows a ListView of NewsPopItem entries with the title, a formatted date and a review badge
 * built from the item's result code. The ysp_item row is inflated only when no row can be reused,
 * and its children are cached in a BaseViewHolder tag. Each getView call then sets the text, badge
 * and day or night colours for the current position. The badge's colours come from the result
 * code, not from the night-mode flag.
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

public class NewsYspAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NewsPopItem> data;
    /**
     * Used to resolve colour resources on every bind.
     */
    private Context context;
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd HH:mm:ss";
    // 判断是否是夜间模式
    private boolean isNight = false;

    public NewsYspAdapter(Context context, List<NewsPopItem> list) {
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
        // Positions serve as ids, so an id moves with its position rather than with its item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        // Inflation, view lookups and typeface setup happen once per new row. Reused rows fetch
        // their cached holder from the tag.
        if (convertView == null) {
            holder = new BaseViewHolder();
            convertView = inflater.inflate(R.layout.ysp_item, parent, false);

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
        // An empty date leaves the time text blank. Otherwise the string is parsed as a long and
        // formatted with PATTERN_DATETIME_FULL, and a ParseException leaves it blank.
        if (!"".equals(time)) {
            try {
                da = DateTimeUtil
                        .longToString(Long.parseLong(time), PATTERN_DATETIME_FULL);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 1:已通过 -1:未通过
        switch (dspItem.result) {
            // Result 1 gets the p_yes text colour and the shape_corner_tg background, and -1 gets
            // the shape_corner_btg background. Any other value matches no case, so the badge keeps
            // the text and style the view last had, which on a recycled row is the previous item's
            // badge.
            case 1:
                holder.txtStatus.setText("已通过");
                holder.txtStatus.setTextColor(ContextCompat.getColor(context, R.color.p_yes));
                holder.txtStatus.setBackgroundResource(R.drawable.shape_corner_tg);
                break;
            case -1:
                holder.txtStatus.setText("未通过");
                holder.txtStatus.setTextColor(ContextCompat.getColor(context, R.color.color_network_bar_bg_ee4b62));
                holder.txtStatus.setBackgroundResource(R.drawable.shape_corner_btg);
                break;
        }

        // The time text is set after the badge and does not depend on the result code.
        holder.txtTime.setText(da);
        // Night mode switches only the background, title and time colours. The badge keeps its
        // result-based colours in both modes.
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
     * Only stores the flag. Visible rows change once they are bound again.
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
