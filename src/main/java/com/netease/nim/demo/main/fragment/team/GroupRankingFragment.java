/*
 * Shows the group ranking: TeamRankingPresenter loads groups into a pull-to-refresh RecyclerView,
 * a search box filters them by name, and rows open GroupDetailsInfoActivity. onViewCreated
 * registers with EventBus and reads IS_NIGHT from YG_NEWS.XML, so that init can build the adapter
 * with it. doViewOperation then attaches the row click listener. A pull-down clears the search box
 * and calls the presenter, which reports back through getListResult, showInfo and onLoadEnd. lists
 * keeps the full result while the adapter may show a filtered subset.
 */
package com.netease.nim.demo.main.fragment.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.adapter.TeamRankingAdapter;
import com.netease.nim.demo.main.adapter.interfaces.OnRecyclerViewItemClickListener;
import com.netease.nim.demo.main.entity.BaseEntity;
import com.netease.nim.demo.main.entity.TeamRankingEntity;
import com.netease.nim.demo.main.presenter.TeamRankingPresenter;
import com.netease.nim.demo.main.view.IRequestBaseView;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.common.ui.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群排行
 */

public class GroupRankingFragment extends Fragment implements IRequestBaseView {

    @ViewInject(R.id.img_head)
    ImageView imgHead;

    @ViewInject(R.id.bar_search)
    RelativeLayout bar_search;

    @ViewInject(R.id.edt_search)
    EditText edtSearch;

    @ViewInject(R.id.swipe_refresh)
    PullToRefreshLayout swipeRefresh;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    private TeamRankingAdapter adapter;
    private TeamRankingPresenter trPresenter;

    /**
     * Null until the first getListResult; doSearch skips filtering while it is null.
     */
    private List<TeamRankingEntity> lists;
    private boolean isNight = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_ranking, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus.register throws on a second registration of the same subscriber, hence the
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run before init, which passes isNight to the adapter constructor.
        isNight= getContext().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE).getBoolean("IS_NIGHT",false);
        init();
        doViewOperation();
    }

    //    初始化夜间模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight isNight) {
        // initNight runs only here, not at view creation, so the containers are recolored only
        // after an IsNight event; the rows are then rebound.
        this.isNight = isNight.isNight();
        initNight();
        adapter.notifyDataSetChanged();
    }
    private void initNight() {
        if (isNight){
            swipeRefresh.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            bar_search.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
        }else {
            swipeRefresh.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_color));
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_color));
            // Day mode uses my_color for the search bar as well.
            bar_search.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_color));

        }
    }
    private void init() {
        if (trPresenter == null) {
            trPresenter = new TeamRankingPresenter(this);
        }
        // The adapter gets no data until getListResult supplies it.
        adapter = new TeamRankingAdapter(getContext(),isNight);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);//还有个StaggeredGridLayoutManager呢
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Only pull-down refresh is used; onPullUpToRefresh is left empty.
        swipeRefresh.setPullUpEnable(false);

            /**手动刷新一次**/
        swipeRefresh.autoRefresh();
        swipeRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing the box fires afterTextChanged and so doSearch before the reload is
                // requested.
                edtSearch.setText("");
                trPresenter.getData(getContext());
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-runs the filter at once.
                doSearch();
            }
        });

    }

    private void doViewOperation() {
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions refer to the adapter's current, possibly filtered, list.
                TeamRankingEntity entity = adapter.getDatas().get(position);
                Intent intent = new Intent(getContext(), GroupDetailsInfoActivity.class);
                intent.putExtra("tid",entity.getTid());
                startActivity(intent);
            }
        });
    }
    /**
     * Filtering searches the full loaded list; blank text resets to lists, which is null before
     * the first load.
     */
    private void doSearch() {
        String result = edtSearch.getText().toString().trim();
        if (result != null && !result.equals("")) {
            if (adapter != null) {
                List<TeamRankingEntity> datas = lists;
                if (datas != null && datas.size() > 0) {
                    List<TeamRankingEntity> searchs = null;
                    for (TeamRankingEntity item : datas) {
                        // Case-sensitive substring match: the query Team keeps A-Team and B-Team
                        // but not Alpha.
                        if (item.getTname().contains(result)) {
                            if (searchs == null) {
                                searchs = new ArrayList<>();
                            }
                            searchs.add(item);
                        }
                    }
                    // With no match a toast appears and the adapter keeps its previous rows.
                    if (searchs != null && searchs.size() > 0) {
                        adapter.setDatas(searchs);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), "没有搜到相关结果", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            adapter.setDatas(lists);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void getListResult(List<? extends BaseEntity> result) {
        // Unchecked cast: the presenter must deliver TeamRankingEntity elements.
        lists=(List<TeamRankingEntity>) result;
        adapter.setDatas(lists);
        // Setting the adapter again rebinds every row with the new list.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showInfo(String info) {
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadEnd() {
        // Stops the refresh indicator started by autoRefresh or a pull.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
