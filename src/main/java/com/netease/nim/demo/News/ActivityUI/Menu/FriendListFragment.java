/*
 * Shows the "好友" (friends) menu page, using the shared relation_activity layout whose views xUtils
 * injects into the annotated fields. onViewCreated runs init, then initView, then getData, so the
 * title is set on an injected view before the team list query starts. The left button opens the
 * drawer held by the static MainActivity.mainActivity. The create button shows a progress dialog
 * and builds a one-entry member list and a field map naming an advanced team.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.os.Bundle;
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
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：好友列表
 */

public class FriendListFragment extends BaseFragment {
    /**
     * Filled by xUtils view injection from the inflated layout; initView reads it, so injection
     * has to happen before initView runs.
     */
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;

    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.tv_create)
    private TextView tvCreate;

    private static final int DEFAULT_TEAM_CAPACITY = 200; // 默认群人数上限

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching here too would add it twice.
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: init prepares the base state, initView needs the injected views, and
        // getData then starts the remote query.
        init();
        initView();
        getData();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("好友");
        // DemoCache.typeface is a shared font, so every page that uses it shows the same face.
        txtTitle.setTypeface(DemoCache.typeface);
    }

    /**
     * xUtils routes clicks on both ids to this method, and the switch dispatches them by view id.
     */
    @Event({R.id.img_btn_left, R.id.tv_create})
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                // This goes through a static reference, so it needs MainActivity.mainActivity to
                // be set and its drawer to exist.
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);//打开DrawerLayout
                break;
            case R.id.tv_create:
                String teamName = "高级群";
                List<String> memberAccounts = new ArrayList<>();
                String owner1 = "id";
                memberAccounts.add(owner1);

                // The third argument lets the user cancel the dialog, and the message is the
                // string resource R.string.empty.
                DialogMaker.showProgressDialog(getActivity(), getActivity().getString(R.string.empty), true);
                TeamTypeEnum tte = TeamTypeEnum.Advanced;

                // Team fields are keyed by TeamFieldEnum with Serializable values; here only the
                // team name is set.
                HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
                fields.put(TeamFieldEnum.Name, teamName);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void getData() {
        super.getData();
        // queryTeamList runs asynchronously, and RequestCallbackWrapper delivers success and
        // failure to the single onResult, with the status in code and any error in throwable.
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable throwable) {
            }
        });
    }
}
