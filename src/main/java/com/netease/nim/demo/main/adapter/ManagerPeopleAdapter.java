/*
 * Binds team members into a list where each row shows the member's avatar, display name, a role
 * label and a marker for the signed-in user. Each row has a section header (rl_zhidian) that shows
 * only where a member's type differs from the row before it, so a list grouped by type gets one
 * header per group. A night flag set through setNight picks between two sets of text and
 * background colors on every bind.
 */
package com.netease.nim.demo.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class ManagerPeopleAdapter extends BaseQuickAdapter<TeamMember, BaseViewHolder> {
    private final Context context;
    /**
     * Read on each bind, so a change recolors only rows bound afterwards, since nothing here
     * refreshes the list.
     */
    private boolean isNight = false;

    public ManagerPeopleAdapter(RecyclerView recyclerView,  List<TeamMember> data, Context context) {
        super(recyclerView, R.layout.people_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamMember item, int position, boolean isScrolling) {
        final TextView txtBiaozhi = helper.getView(R.id.txt_biaozhi);
        final TextView txtWo = helper.getView(R.id.wo);
        txtBiaozhi.setTypeface(DemoCache.typeface);
        txtWo.setTypeface(DemoCache.typeface);
        RelativeLayout rlZD = helper.getView(R.id.rl_zhidian);
        // Member types other than owner, manager and normal fall to the last label, the one for
        // users whose join request is still pending.
        if (item.getType() == TeamMemberType.Owner) {
            txtBiaozhi.setText("创建者");
        } else if (item.getType() == TeamMemberType.Manager) {
            txtBiaozhi.setText("管理员");
        } else if (item.getType() == TeamMemberType.Normal) {
            txtBiaozhi.setText("普通成员");
        } else {
            txtBiaozhi.setText("待审核的申请加入用户");
        }
        // Shows the wo marker only on the row whose account matches the cached current account;
        // the else branch hides it again because recycled views keep their previous state.
        if (item.getAccount().equals(DemoCache.getAccount())) {
            txtWo.setVisibility(View.VISIBLE);
        } else {
            txtWo.setVisibility(View.GONE);
        }
        // The header appears on the first row and wherever the type changes: for types Owner,
        // Manager, Manager, Normal it shows at positions 0, 1 and 3.
        if (position == 0) {
            rlZD.setVisibility(View.VISIBLE);
        } else {
            TeamMember item1 = getItem(position - 1);
            if (item1.getType() == item.getType()) {
                rlZD.setVisibility(View.GONE);
            } else {
                rlZD.setVisibility(View.VISIBLE);
            }
        }

        HeadImageView userHeadImage = helper.getView(R.id.user_head);
        userHeadImage.loadBuddyAvatar(item.getAccount());
        // The name comes from the UIKit user info provider, looked up by account, not from the
        // team member record.
        String name = NimUIKit.getUserInfoProvider().getUserInfo(item.getAccount()).getName();
        helper.setText(R.id.user_name, name);
        TextView user_name = helper.getView(R.id.user_name);
        RelativeLayout sdfs = helper.getView(R.id.sdfs);
        // Both branches set every color, so a recycled row never keeps the other theme's colors.
        if (isNight){
            txtBiaozhi.setTextColor(ContextCompat.getColor(context, R.color.white));
            user_name.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtWo.setTextColor(ContextCompat.getColor(context, R.color.white));
            rlZD.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            sdfs.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
        }else{
            txtBiaozhi.setTextColor(ContextCompat.getColor(context, R.color.zt_color));
            user_name.setTextColor(ContextCompat.getColor(context, R.color.zt_color));
            txtWo.setTextColor(ContextCompat.getColor(context, R.color.zt_color));
            rlZD.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            sdfs.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
        }
    }

    public void setNight(boolean night) {
        isNight = night;
    }
}
