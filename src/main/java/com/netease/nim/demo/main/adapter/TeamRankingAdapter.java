/*
 * Shows team ranking entries with avatar, name and introduction, in day or night colors. The
 * caller passes in a list of TeamRankingEntity through setDatas. Each bind copies the entry's
 * name, count, introduction, level and icon into the row, while hiding the left icon, the ranking
 * text, the rating bar and the count. Taps and long presses reach the adapter's own handlers,
 * which pass the row position kept in the view tag on to optional listeners. The night flag comes
 * from the constructor and can be changed with setNight.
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
import com.netease.nim.demo.main.entity.TeamRankingEntity;
import com.netease.nim.demo.view.RoundImageView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群排名适配器
 */
public class TeamRankingAdapter extends RecyclerView.Adapter<TeamRankingAdapter.TeamRankingHolder> implements View.OnClickListener, View.OnLongClickListener {
    private List<TeamRankingEntity> datas;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
    private Context context;
    /**
     * Set first by the constructor; setNight changes it only for rows bound later.
     */
    private boolean isNight;
    private ImageOptions imageOptions;

    public TeamRankingAdapter(Context context, boolean isNight) {
        this.context = context;
        this.isNight = isNight;
        // Shared by every avatar load: the default team avatar shows while loading and on failure,
        // and memory caching is off.
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_team_avater_default)
                .setFailureDrawableId(R.drawable.icon_team_avater_default)
                .setUseMemCache(false)
                .build();
    }

    public void setDatas(List<TeamRankingEntity> datas) {
        this.datas = datas;
    }

    public List<TeamRankingEntity> getDatas() {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_team_ranking, parent, false);
        // The adapter handles clicks for all rows and reads the position back from the tag written
        // in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new TeamRankingHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamRankingHolder holder, int position) {
        TeamRankingEntity entity = datas.get(position);
        // Rewritten on every bind, so a recycled view always carries its current position.
        holder.itemView.setTag(position);
        // Hidden on each bind, so the text, colors and star count still written to them below stay
        // out of sight.
        holder.ivLeft.setVisibility(View.GONE);
        holder.txtRanking.setVisibility(View.GONE);
        holder.rbLevel.setVisibility(View.GONE);
        holder.tvNum.setVisibility(View.GONE);
        // Both branches set all four text colors, so a recycled row does not keep the other
        // theme's colors.
        if (isNight) {
            holder.tvDes.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvNum.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.txtRanking.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.tvDes.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.tvNum.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            holder.txtRanking.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
        }
        holder.tvName.setText(entity.getTname());
        holder.tvNum.setText("[" + entity.getCounts() + "人]");
        holder.tvDes.setText(entity.getIntro());
        // The star count is the level plus one, so level 0 gives one star and level 4 gives five.
        holder.rbLevel.setNumStars(entity.getLevel() + 1);
        x.image().bind(holder.ivAvatar, entity.getIcon(), imageOptions);
    }

    /**
     * Returns the entry at a position reported by a listener; a null list or an out-of-range
     * position throws.
     */
    public TeamRankingEntity getIteamValue(int position) {
        return datas.get(position);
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
        // Returning false leaves the long press unconsumed, so a click may follow on release.
        return false;
    }


    public void setNight(boolean night) {
        isNight = night;
    }

    class TeamRankingHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_left)
        ImageView ivLeft;
        @ViewInject(R.id.img_avatar)
        RoundImageView ivAvatar;
        @ViewInject(cn.smssdk.gui.R.id.tv_name)
        TextView tvName;
        @ViewInject(R.id.tv_num)
        TextView tvNum;
        @ViewInject(R.id.tv_des)
        TextView tvDes;
        @ViewInject(R.id.rc_rate)
        RatingBar rbLevel;
        @ViewInject(R.id.txtRanking)
        TextView txtRanking;

        public TeamRankingHolder(View itemView) {
            super(itemView);
            // xUtils fills the ViewInject-annotated fields from itemView by their resource ids.
            x.view().inject(this, itemView);
        }

        public void setData(int position) {
            getIteamValue(position);

        }
    }

}
