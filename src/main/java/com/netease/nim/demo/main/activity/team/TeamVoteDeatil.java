/*
 * Shows one team vote and lets the user pick or change their choice. `initView` starts a pull-down
 * refresh that POSTs the team id, plus the uid and token from preferences, as JSON. The reply is
 * parsed into `touPiaoInfo`, and the user's existing vote is marked with `status` 1. Grid taps
 * move that mark and adjust the local counts. The button then calls `initData`, which packs the
 * vote id and a map of count changes into a result intent and closes the screen. `touPiaoInfo`,
 * `mySelObj` and `isMySel` are shared by the refresh callback, the grid click handler and
 * `initData`, and only a successful refresh sets `touPiaoInfo`.
 */
package com.netease.nim.demo.main.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Adapter.TouPiaoAdapter;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.SerializableMap;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.TouPiaoItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.MyGridView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *聊天室投票详情
 */
public class TeamVoteDeatil extends BaseActivity  implements LoadingView.CallbackInterface {
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;
    @ViewInject(R.id.txt_name_1)
    private TextView txtZHUTI;
    @ViewInject(R.id.txt_name_2)
    private TextView txtSM;
    @ViewInject(R.id.btn_toupiao)
    private TextView btnFB;
    @ViewInject(R.id.grid_view)
    private MyGridView gridView;
    @ViewInject(R.id.myno)
    private TextView txtNo;

    /**
     * Points at this activity; it is used as the context for toasts, the adapter and the
     * connectivity check.
     */
    private Context context;
    // 投票情報
    private TouPiaoInfo touPiaoInfo;
    // 當前選中是否為已投選項
    private boolean isMySel = true;
    // 我選擇的投票
    private TouPiaoItem mySelObj;
    /**
     * The team id from the "teamId" extra; it is sent as "roomId" in the request body.
     */
    private String roomId;
    /**
     * Handle of the running request, kept so that `dialogMiss` can cancel it.
     */
    private Callback.Cancelable cancelable;

    private TouPiaoAdapter adapter;
    private TeamMember teamMember;
    private Intent intent;
    /**
     * Text of the marked item, filled in by `initData` and returned as the "msg" extra.
     */
    private String voteItemText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `init` must run first, because `initView` reads `teamMember` to decide whether the menu
        // is visible.
        this.init();
        this.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.toupiaodetails;
    }

    @Override
    protected void init() {
        super.init();
        this.context = this;
        this.intent = getIntent();
        this.roomId = intent.getStringExtra("teamId");
        // A blocking lookup of the current account's membership in this team. A null result leaves
        // the menu hidden.
        teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(roomId, NimUIKit.getAccount());

    }

    @Override
    protected void initView() {
        super.initView();

        ivRight.setVisibility(View.GONE);
        this.txtMenu.setText("发布");
        txtMenu.setVisibility(View.INVISIBLE);
        this.txtTitle.setText("投票");
        // A colour of 0 gives the menu text a fully transparent background.
        txtMenu.setBackgroundDrawable(new ColorDrawable(0));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtMenu.setTypeface(DemoCache.typeface);

        btnFB.setTypeface(DemoCache.typeface);
        txtSM.setTypeface(DemoCache.typeface);
        txtZHUTI.setTypeface(DemoCache.typeface);
        // Only pull-down refresh is used; the pull-up handler below is empty.
        swipeRefreshLayout.setPullUpEnable(false);
        swipeRefreshLayout.autoRefresh();
        txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
//      刷新
        swipeRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onPullDownToRefresh() {
                // Without a connection, the refresh indicator is stopped here, because
                // `onFinished` never runs when no request is made.
                if (ToolsUtils.isConnectInternet(context)) {
                    String url = "http://test.app-host.example/app/user/10006";
                    org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
                    BaseTo base = new BaseTo(TeamVoteDeatil.this);
                    HttpTo to = new HttpTo();

                    // Missing preferences fall back to empty strings, so the request is still
                    // sent.
                    base.uid = mSharedPreferences.getString("UID", "");
                    base.token = mSharedPreferences.getString("token", "");

                    to.base = base;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("roomId",roomId);
                    to.params = map;

                    // The body holds the `base` part (uid, token) and the `params` part (roomId)
                    // of `HttpTo` as one JSON string.
                    String json = JSONObject.toJSONString(to);
                    params.setBodyContent(json);
                    ToolsUtils.showLog("请求获取投票详情参数", ">>" + JSONObject.toJSONString(map));
                    cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToolsUtils.showLog("获取投票详情返回", ">>" + result);
                            JSONObject jsonObjec = JSONObject.parseObject(result);
                            JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                            // Only a base code of "000" counts as success; any other code shows
                            // the server's msg text instead.
                            if ("000".equals(jsonStatus.getString("code"))) {
                                // Clears any tap from before the reload, so the first-tap counting
                                // in the click handler starts again.
                                mySelObj = null;
                                touPiaoInfo = JSONObject.parseObject(jsonObjec.getString("params"), TouPiaoInfo.class);
                                // An empty or absent params value becomes an empty `TouPiaoInfo`,
                                // so the code below still runs.
                                if (touPiaoInfo == null) {
                                    touPiaoInfo = new TouPiaoInfo();
                                }
                                txtZHUTI.setText(StringUtils.removeAnyTypeStr(touPiaoInfo.title));
                                List<TouPiaoItem> items = touPiaoInfo.items;
                                if (items == null) {
                                    items = new ArrayList<>();
                                }

                                // Sums all turnouts and marks the user's recorded choice. Example:
                                // turnouts 3, 5 and 2 with `myVote` equal to the second id give
                                // `allNum` 10, and only the second item gets `status` 1.
                                int allNum = 0;
                                int size = items.size();
//                                記錄我選擇的
                                for (int i = 0; i < size; i++) {
                                    TouPiaoItem item = items.get(i);
                                    allNum += item.voteItemTurnout;
                                    if (item.voteItemId.equals(touPiaoInfo.myVote)) {
                                        touPiaoInfo.items.get(i).status = 1;
                                    }
                                }

                                // An empty `myVote` means the user has not voted yet. All turnouts
                                // and the total are shown as 0, and the button is enabled by
                                // clearing `isMySel`.
                                if ("".equals(touPiaoInfo.myVote)) {
                                    isMySel = false;
                                    touPiaoInfo.allNum = 0;
                                    for (int i = 0; i < size; i++) {
                                        TouPiaoItem item = items.get(i);
                                        item.voteItemTurnout = 0;
                                    }
                                } else {
                                    isMySel = true;
                                    touPiaoInfo.allNum = allNum;
                                }
                                adapter = new TouPiaoAdapter(context, touPiaoInfo);
                                gridView.setAdapter(adapter);

                                // `bg_button_not` is used when nothing differs from the recorded
                                // vote, and `bg_button_yes` when there is a choice to submit.
                                if (isMySel) {
                                    btnFB.setBackgroundResource(R.drawable.bg_button_not);
                                } else {
                                    btnFB.setBackgroundResource(R.drawable.bg_button_yes);
                                }
                                long nowTime = System.currentTimeMillis();
                                // `endTime` is compared with `currentTimeMillis`, so it is read as
                                // epoch milliseconds. `txtNo` appears once the vote has closed.
                                if (touPiaoInfo.endTime <= nowTime) {
                                    txtNo.setVisibility(View.VISIBLE);
                                } else {
                                    txtNo.setVisibility(View.GONE);
                                }

                            } else {
                                ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToolsUtils.showMsg(context, R.string.err_data);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            ToolsUtils.showMsg(context, "取消");
                        }

                        @Override
                        public void onFinished() {
                            // This runs after success, error or cancel alike, so the refresh
                            // indicator always stops once a request was made.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToolsUtils.showMsg(context, R.string.err_network);
                }
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // The menu is shown only to team managers and owners; every other member, or an unknown
        // member, sees it hidden.
        if (teamMember != null && (teamMember.getType() == TeamMemberType.Manager || teamMember.getType() == TeamMemberType.Owner)) {
            txtMenu.setVisibility(View.VISIBLE);
        } else {
            txtMenu.setVisibility(View.INVISIBLE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                long nowTime = System.currentTimeMillis();
                // A closed vote ignores taps and shows a toast.
                if (touPiaoInfo.endTime <= nowTime) {
                    ToolsUtils.showMsg(context, "投票已截止，请用发言表达你的看法!");
                } else {
                    // For a user who has not voted, the total grows by one only on the first tap.
                    // After that `mySelObj` is non-null, so later taps just move the choice.
                    if ("".equals(touPiaoInfo.myVote) && mySelObj == null) {
                        touPiaoInfo.allNum++;
                    }
                    mySelObj = (TouPiaoItem) parent.getAdapter().getItem(position);
                    isMySel = false;

                    // The tapped item gets `status` 1 and one more turnout unless it was already
                    // marked, and the previously marked item loses one. Example: recorded vote A
                    // (4 votes) and a tap on B (2 votes) give A 3 and B 3. Tapping A again
                    // restores 4 and 2 and sets `isMySel` true.
                    for (TouPiaoItem item : touPiaoInfo.items) {
                        if (item.voteItemId.equals(mySelObj.voteItemId)) {
                            // Both branches add the same turnout; they differ only in flagging
                            // that the tap returned to the recorded vote.
                            if (item.voteItemId.equals(touPiaoInfo.myVote)) {
                                isMySel = true;
                                if (item.status != 1) {
                                    item.voteItemTurnout++;
                                }
                            } else {
                                if (item.status != 1) {
                                    item.voteItemTurnout++;
                                }
                            }
                            item.status = 1;
                            continue;
                        } else {
                            if (item.status == 1) {
                                item.voteItemTurnout--;
                            }
                            item.status = 0;
                        }
                    }
                    if (isMySel) {
                        btnFB.setBackgroundResource(R.drawable.bg_button_not);
                    } else {
                        btnFB.setBackgroundResource(R.drawable.bg_button_yes);
                    }
                    // Redraws the grid so the moved mark and the changed counts appear.
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // When the marked item equals the recorded vote, there is nothing to submit, so the button
        // does nothing.
        if (!isMySel) {

            long nowTime = System.currentTimeMillis();
            if (touPiaoInfo.endTime <= nowTime) {
                ToolsUtils.showMsg(context, "投票已截止，请用发言表达你的看法!");
            } else {
                if (ToolsUtils.isConnectInternet(context)) {
                    if (touPiaoInfo != null) {
                        String voteItemId = "";
                        // The first item with `status` 1 supplies the id and text; the click
                        // handler keeps at most one item marked.
                        for (TouPiaoItem item : touPiaoInfo.items) {
                            if (item.status == 1) {
                                voteItemId = item.voteItemId;
                                voteItemText = item.voteItemText;
                                break;
                            }
                        }
                        // Reached when a user with no recorded vote has not tapped anything yet.
                        if ("".equals(voteItemId)) {
                            ToolsUtils.showMsg(context, "请选择投票项！");
                            return;
                        }
                        Intent mIntent = new Intent();
                        mIntent.putExtra("msg", voteItemText);
                        mIntent.putExtra("voteItemId", voteItemId);
                        // Maps an item id to its count change. A first vote gives {new: 1}, and a
                        // switch from A to B gives {B: 1, A: -1}.
                        Map<String, Object> map = new HashMap<String, Object>();

                        if ("".equals(touPiaoInfo.myVote)) {
                            map.put(mySelObj.voteItemId, 1);

                        } else {
                            if (mySelObj.voteItemId.equals(touPiaoInfo.myVote)) {
                                map.put(mySelObj.voteItemId, 0);
                            } else {
                                map.put(mySelObj.voteItemId, 1);
                                map.put(touPiaoInfo.myVote, -1);
                            }
                        }
                        // The map is wrapped in `SerializableMap` so it can travel as an intent
                        // extra.
                        SerializableMap tmpmap = new SerializableMap();
                        tmpmap.setMap(map);
                        mIntent.putExtra("voteId", touPiaoInfo.voteId);
                        mIntent.putExtra("map", tmpmap);
                        // Hands the vote id, the change map, the chosen id and its text back
                        // through `setResult`; nothing is sent to the server from this screen.
                        setResult(RESULT_OK, mIntent);
                        finish();

                    } else {
                        ToolsUtils.showMsg(context, "投票信息不存在！");
                    }
                } else {
                    ToolsUtils.showMsg(context, R.string.err_network);
                }
            }
        }
    }

    /**
     * A loading-view callback that aborts the running detail request, if one was started.
     */
    @Override
    public void dialogMiss() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
