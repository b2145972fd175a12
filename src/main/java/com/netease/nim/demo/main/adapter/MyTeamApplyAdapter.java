/*
 * Lists plain strings, one per row of the team apply layout, and passes taps and long presses to
 * optional listeners along with the row's position. Each row's position is stored in its view tag
 * at bind time, and the adapter's shared click handlers read it back. setDatas keeps the list by
 * reference, and a null list counts as empty.
 */
package com.netease.nim.demo.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemClickListener;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemLongClickListener;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyTeamApplyAdapter extends RecyclerView.Adapter<MyTeamApplyAdapter.TeamApplyHolder> implements View.OnClickListener, View.OnLongClickListener {
    private List<String> datas;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
    private Context context;

    public MyTeamApplyAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onRecyclerViewItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(OnRecyclerViewItemLongClickListener onLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onLongClickListener;
    }

    @Override
    public TeamApplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_team_apply, parent, false);
        // The adapter itself listens on every row, so one handler serves all rows and tells them
        // apart by their tag.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new TeamApplyHolder(view);
    }

    @Override
    public void onBindViewHolder(TeamApplyHolder holder, int position) {
        String value = datas.get(position);
        holder.tvLable.setText(value);
        // The tag carries the bound position for onClick and onLongClick, which cast it back to
        // int; it is rewritten on every rebind, so a recycled view reports its current row.
        holder.itemView.setTag(position);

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
        // Returning false leaves the long press unconsumed, so the framework may also deliver a
        // normal click when the finger lifts.
        return false;
    }

    class TeamApplyHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_lable)
        TextView tvLable;
        @ViewInject(R.id.tv_content)
        TextView tvContent;

        public TeamApplyHolder(View itemView) {
            super(itemView);
            // xUtils fills the ViewInject-annotated fields from itemView by their resource ids.
            x.view().inject(this, itemView);
        }

        public void setData(int position) {
        }
    }
}
