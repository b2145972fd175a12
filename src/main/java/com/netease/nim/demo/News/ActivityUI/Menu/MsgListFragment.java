/*
 * Hosts the "消息" (messages) page: it embeds MyRecentContactsFragment as a child inside rl_m and
 * keeps the shared header. onViewCreated runs init, which stores the host activity, then initView,
 * which sets the title and hides tvCreate, then initData, which adds the child fragment and
 * attaches handlers to tvCreate. A click on tvCreate opens the contact selector to create a team,
 * and a long press opens the advanced team search.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.fragment.MyRecentContactsFragment;
import com.netease.nim.demo.team.activity.AdvancedTeamSearchActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：消息列表
 */

public class MsgListFragment extends BaseFragment {
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    /**
     * The host activity, captured in init. It is assigned only after the fragment is attached and
     * is not used by the shown handlers.
     */
    private Activity context;

    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    /**
     * Hidden in initView, but initData still attaches a click listener and a long-click listener
     * to it.
     */
    @ViewInject(R.id.tv_create)
    private TextView tvCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        initView();
        // initData must run after initView because it uses the injected tvCreate and the rl_m
        // container.
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("消息");
        txtTitle.setTypeface(DemoCache.typeface);
        tvCreate.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // The child fragment manager ties the recent contacts list to this fragment's lifecycle.
        // R.id.rl_m must exist in relation_activity for the add to succeed.
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        trx.add(R.id.rl_m, new MyRecentContactsFragment());
        trx.commit();


        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建讨论组
                ContactSelectActivity.Option advancedOption = TeamHelper.getCreateContactSelectOption(null, 50);
                // Request code 2 marks the selector's result when it returns through the host
                // activity's onActivityResult.
                NimUIKit.startContactSelector(getActivity(), advancedOption, 2);
            }
        });

        tvCreate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 检索高级群
                AdvancedTeamSearchActivity.start(getActivity());
                // Returning false leaves the long press unconsumed, so when the finger lifts the
                // click listener also fires and the contact selector opens as well.
                return false;
            }
        });

    }

    /**
     * img_btn_right is bound here but falls through to the default branch, so only the left button
     * does anything.
     */
    @Event({R.id.img_btn_left, R.id.img_btn_right})
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);//打开DrawerLayout
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }
}
