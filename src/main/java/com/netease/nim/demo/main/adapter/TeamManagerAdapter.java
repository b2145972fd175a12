/*
 * Shows a list of Team objects with avatar, name, member count and introduction, in day or night
 * colors. The caller supplies the list through setDatas and can read it back or fetch one entry by
 * position. Taps and long presses on any row go to the adapter's own handlers, which pass the row
 * position stored in the view tag on to the registered listeners. Avatars load through xUtils with
 * the default team avatar as placeholder, and the night flag is read on each bind to choose
 * colors.
 */
package com.netease.nim.demo.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemClickListener;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemLongClickListener;
import com.netease.nim.demo.view.RoundImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群管理适配器
 */
public class TeamManagerAdapter extends RecyclerView.Adapter<TeamManagerAdapter.TeamRankingHolder> implements View.OnClickListener, View.OnLongClickListener {
    private List<Team> datas;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
    /**
     * Defaults to false; it is set through setNight and applies only to rows bound after the
     * change.
     */
    private boolean isNight;

    public void setNight(boolean night) {
        isNight = night;
    }

    private Context context;
    private ImageOptions imageOptions;

    public TeamManagerAdapter(Context context) {
        this.context = context;
        // Built once and reused for every avatar: the default team avatar shows while loading and
        // on failure, and memory caching is off.
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_team_avater_default)
                .setFailureDrawableId(R.drawable.icon_team_avater_default)
                .setUseMemCache(false)
                .build();
    }

    public void setDatas(List<Team> datas) {
        this.datas = datas;
    }

    public List<Team> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onRecyclerViewItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(OnRecyclerViewItemLongClickListener onLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onLongClickListener;
    }

    @Override
    public TeamRankingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_team_manager, parent, false);
        // Every row shares this adapter as its click and long-click listener; the handlers
        // identify the row by the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new TeamRankingHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamRankingHolder holder, int position) {
        Team recent = datas.get(position);
        holder.itemView.setTag(position);
        //群名的最大宽度为屏幕宽度减去120dp
        int labelWidth = ScreenUtil.screenWidth;
        // Example: on a screen 1080 px wide where 120 dp converts to 360 px, the name may be at
        // most 720 px wide; a result of zero or less leaves the max width unchanged.
        labelWidth -= ScreenUtil.dip2px(120);
        if (labelWidth > 0)
            holder.tvName.setMaxWidth(labelWidth);
        holder.tvName.setText(recent.getName());
        if (recent != null) {
            x.image().bind(holder.ivAvatar, recent.getIcon(), imageOptions);
            // The count is wrapped in brackets, for example [25人] for a team of 25 members.
            holder.tvNum.setText("[" + recent.getMemberCount() + "人]");
            holder.tvDes.setText(recent.getIntroduce());
        } else {
            holder.ivAvatar.setImageResource(R.drawable.icon_team_avater_default);
        }
        // The rating bar is hidden on every row.
        holder.rbLevel.setVisibility(View.GONE);
        // Both branches set the row background and text colors, so a recycled row never keeps the
        // other theme's colors.
        if (isNight) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvDes.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.tvDes.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    /**
     * Returns the entry at the position a click listener reports; it throws if the data was never
     * set or the position is out of range.
     */
    public Team getIteamValue(int position) {
        return datas.get(position);
    }

    private String getTeamUserDisplayName(String tid, String account) {
        // Looks up the given account's member record in the given team through TeamDataCache and
        // returns its team nickname.
        return TeamDataCache.getInstance().getTeamMember(tid, account).getTeamNick();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onRecyclerViewItemLongClickListener != null) {
            onRecyclerViewItemLongClickListener.onItemLongClick(v, (int) v.getTag());
        }
        // Returning false leaves the long press unconsumed, so a click may follow when the finger
        // lifts.
        return false;
    }

    class TeamRankingHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_avatar)
        RoundImageView ivAvatar;
        @ViewInject(cn.smssdk.gui.R.id.tv_name)
        TextView tvName;
        @ViewInject(R.id.iv_right)
        ImageView ivRight;
        @ViewInject(R.id.tv_num)
        TextView tvNum;
        @ViewInject(R.id.tv_des)
        TextView tvDes;
        @ViewInject(R.id.rc_rate)
        RatingBar rbLevel;

        public TeamRankingHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

        public void setData(int position) {

        }
    }

}
