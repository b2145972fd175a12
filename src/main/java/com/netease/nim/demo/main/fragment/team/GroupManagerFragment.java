/*
 * Lists the teams the user belongs to and opens a team chat when one is tapped. Views are injected
 * by xUtils, and a GroupManagePresenter is given this fragment as its GroupManageView. A pull-down
 * refresh calls the presenter's getGroupList, and each resume starts such a refresh automatically.
 * Results and failures arrive through getGroupResult and onGroupLoadFailtrue, which fill the
 * adapter, stop the refresh indicator and show a toast when needed.
 */
package com.netease.nim.demo.main.fragment.team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.demo.main.adapter.TeamManagerAdapter;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemClickListener;
import com.netease.nim.demo.main.presenter.GroupManagePresenter;
import com.netease.nim.demo.main.view.GroupManageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.common.ui.recyclerview.decoration.DividerItemDecoration;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.team.model.Team;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * 群列表：自己所在的群，点击进入群聊
 */
public class GroupManagerFragment extends Fragment implements GroupManageView {

    @ViewInject(R.id.bar_search)
    RelativeLayout barSearch;

    @ViewInject(R.id.swipe_refresh)
    PullToRefreshLayout swipeRefresh;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    private TeamManagerAdapter adapter;
    private GroupManagePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ranking layout is reused; its search bar is hidden in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_team_ranking, container, false);
        // This fills the @ViewInject fields from the inflated view, and onViewCreated relies on
        // them being set.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        barSearch.setVisibility(View.GONE);
        // The presenter receives this fragment as its GroupManageView.
        presenter = new GroupManagePresenter(this);
        adapter = new TeamManagerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SessionCustomization customization = new DefaultTeamSessionCustomization();
                NimUIKit.setCommonTeamSessionCustomization(customization);
                // The tapped position maps to a Team in the adapter, and its id opens the chat.
                // The same default customization is also set as the common team customization.
                MyTeamMessageActivity.start(getContext(), adapter.getIteamValue(position).getId(), customization, null, null);
            }
        });
        // Only pull-down refresh is used; the pull-up callback below is left empty.
        swipeRefresh.setPullUpEnable(false);
        swipeRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Each pull-down, including the one started by autoRefresh, asks the presenter for
                // the group list again.
                presenter.getGroupList();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 退出、解散或加入群之后回到此页时重新加载
        swipeRefresh.autoRefresh();
    }

    @Override
    public void getHttpResult(String result) {
    }

    @Override
    public void getGroupResult(List<Team> recents) {
        // The adapter's data is replaced with the new list and then the whole list is redrawn.
        adapter.setDatas(recents);
        adapter.notifyDataSetChanged();
        // The refresh indicator stops before any message, so an empty result still ends the
        // loading state.
        onLoadEnd();
        // An empty list is a success with nothing to show, so it gets a hint rather than the
        // failure message.
        if (recents.isEmpty()) {
            showInfo("您还没有加入任何群");
        }
    }

    @Override
    public void onGroupLoadFailtrue() {
        // On failure the adapter keeps its previous data, and only the indicator stops and a toast
        // appears.
        onLoadEnd();
        showInfo("群列表获取失败！");
    }

    @Override
    public void showInfo(String info) {
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadEnd() {
        swipeRefresh.setRefreshing(false);
    }
}
