/*
 * Lists groups fetched by TeamRankingPresenter in a pull-to-refresh RecyclerView, with local name
 * search and a day/night theme. A pull-down clears the search box and asks the presenter for data,
 * which answers through the IRequestBaseView callbacks getListResult, showInfo and onLoadEnd.
 * lists holds the full last result, while the adapter may show a filtered subset that doSearch
 * produces on every text change. Tapping a row opens GroupDetailsInfoActivity for that row's tid.
 * IsNight events from EventBus recolor the containers and pass the flag to the adapter.
 */
package com.netease.nim.demo.main.fragment.team;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 找组织
 */
public class FindOrganizeFragment extends Fragment implements IRequestBaseView {

    @ViewInject(R.id.img_head)
    ImageView imgHead;

    @ViewInject(R.id.edt_search)
    EditText edtSearch;

    @ViewInject(R.id.swipe_refresh)
    PullToRefreshLayout swipeRefresh;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    @ViewInject(R.id.bar_search)
    RelativeLayout bar_search;

    private TeamRankingAdapter adapter;
    private TeamRankingPresenter trPresenter;

    /**
     * Full last-loaded result; it starts empty so the adapter and doSearch have a list before the
     * first response.
     */
    private List<TeamRankingEntity> lists = new ArrayList<>();
    private boolean isNight = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_ranking, container, false);
        // Binds the @ViewInject fields to this layout; every later step relies on them.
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
        // init must precede doViewOperation, which attaches the click listener to the adapter init
        // creates.
        init();
        doViewOperation();
        initNight();
    }

    //    初始化夜间模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight isNight) {
        this.isNight = isNight.isNight();
        initNight();

        // Besides the containers, the adapter gets the new flag and redraws every row.
        adapter.setNight(this.isNight);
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
            bar_search.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color));
        }
    }
    private void init() {
        // Reads the night flag from the YG_NEWS.XML preferences file (default false) before the
        // adapter is built with it.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        isNight = sharedPreferences.getBoolean("IS_NIGHT", false);

        // The presenter is kept across view recreation; the adapter below is rebuilt each time.
        if (trPresenter == null) {
            trPresenter = new TeamRankingPresenter(this);
        }
        adapter = new TeamRankingAdapter(getContext(),isNight);
        adapter.setDatas(lists);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);//还有个StaggeredGridLayoutManager呢
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        // Only pull-down refresh is used; onPullUpToRefresh is left empty.
        swipeRefresh.setPullUpEnable(false);
        recyclerView.setAdapter(adapter);

        /**手动刷新一次**/
        swipeRefresh.autoRefresh();
        swipeRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing the box fires afterTextChanged, so doSearch restores the full list
                // before the reload starts.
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
                // Indexes the adapter's current list, which after a search is the filtered subset,
                // so the position maps to the visible row.
                TeamRankingEntity entity = adapter.getDatas().get(position);
                Intent intent = new Intent(getContext(), GroupDetailsInfoActivity.class);
                intent.putExtra("tid",entity.getTid());
                startActivity(intent);
            }
        });
    }

    private void doSearch() {
        String result = edtSearch.getText().toString().trim();
        if (result != null && !result.equals("")) {
            if (adapter != null) {
                // Filters the full loaded list, not the subset the adapter currently shows.
                List<TeamRankingEntity> datas = lists;
                if (datas != null && datas.size() > 0) {
                    List<TeamRankingEntity> searchs = null;
                    for (TeamRankingEntity item : datas) {
                        // Example: with names A-Team, B-Team and Alpha and the query Team, the
                        // first two are kept; String.contains is case-sensitive, so team would
                        // match none.
                        if (item.getTname().contains(result)) {
                            if (searchs == null) {
                                searchs = new ArrayList<>();
                            }
                            searchs.add(item);
                        }
                    }
                    // With no match a toast appears and the adapter keeps what it showed before.
                    if (searchs != null && searchs.size() > 0) {
                        adapter.setDatas(searchs);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), "没有搜到相关结果", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // Empty or all-whitespace text restores the full list.
            adapter.setDatas(lists);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void getListResult(List<? extends BaseEntity> result) {
        // Unchecked cast: the presenter must deliver TeamRankingEntity elements.
        lists = (List<TeamRankingEntity>) result;
        adapter.setDatas(lists);
        // Setting the adapter again makes the RecyclerView rebind all rows.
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
