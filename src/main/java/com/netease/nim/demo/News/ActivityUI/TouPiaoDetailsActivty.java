/*
 * Shows one chat room's vote, lets the member pick an option and submit it, then hands the outcome
 * back to the screen that opened it. The room id comes from the launching intent. A pull-down
 * refresh posts it to the server and fills touPiaoInfo, which the grid adapter renders and which
 * item clicks then edit in place through each item's status flag and count. The bottom button runs
 * qxPD, which checks the deadline and the room's mute and blacklist state through the NIM chat
 * room service before fbTP posts the chosen item. On success the activity finishes with RESULT_OK
 * and an intent carrying the vote id, the chosen item and a map of per-item count changes.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 投票明细列表页
 */
public class TouPiaoDetailsActivty extends BaseActivity implements LoadingView.CallbackInterface {

    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;// title的菜单
    @ViewInject(R.id.txt_name_1)
    private TextView txtZHUTI;// 投票标题
    @ViewInject(R.id.txt_name_2)
    private TextView txtSM;// 投票说明
    @ViewInject(R.id.grid_view)
    private MyGridView gridView;// 明细列表
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout swipeRefreshLayout; // 下拉刷新布局
    @ViewInject(R.id.myno)
    private TextView txtNo; // 投票截止标签
    @ViewInject(R.id.btn_toupiao)
    private TextView btnFB; // 参与投票

    /**
     * Holds the activity itself, set in init, so the anonymous listeners and HTTP callbacks can
     * use it for toasts, the adapter and connectivity checks.
     */
    private Context context;
    private Intent intent;
    /**
     * Taken from the "roomId" intent extra, so it is null when the launcher did not supply one; it
     * is sent in the refresh request and passed to both NIM room queries.
     */
    private String roomId;
    /**
     * Holds only the refresh request's handle, not the vote submission's, so dialogMiss can cancel
     * a pending refresh.
     */
    private Callback.Cancelable cancelable;

    /**
     * Null until the first successful refresh; the grid click handler and qxPD read its endTime
     * and items directly, so they expect a refresh to have succeeded.
     */
    private TouPiaoInfo touPiaoInfo;// 我的投票对象（重要数据都在这里）
    private TouPiaoAdapter adapter;
    /**
     * Reset to null on every refresh and set on every grid click, so null also means "nothing
     * picked since the last refresh", which the allNum increment relies on.
     */
    private TouPiaoItem mySelObj;// 我当前选择的投票项
    /**
     * True after a refresh and whenever the picked item equals the stored vote; qxPD does any work
     * only while it is false.
     */
    private boolean isMySel = true;// 是否是我已经选中的项
    /**
     * Stays null when the member cache has no entry for this room and account.
     */
    private MemberType memberType;// 我的用户属性
    /**
     * Filled from the chosen item in initData or fbTP and returned to the caller as the "msg"
     * extra.
     */
    private String voteItemText = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run first: it sets context, roomId and memberType, which initView and its
        // listeners read.
        init();
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.toupiaodetails;
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        // memberType is only assigned when both the cache instance and a cached member for this
        // room and the current account exist.
        if (ChatRoomMemberCache.getInstance() != null && ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount()) != null) {
            ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
            memberType = chatRoomMember.getMemberType();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        super.initView();
        ivRight.setVisibility(View.GONE);
        txtMenu.setText("发布");

        txtMenu.setVisibility(View.INVISIBLE);
        txtTitle.setText("投票");
        txtMenu.setBackground(null);
        txtTitle.setGravity(Gravity.CENTER);// 标题居中

        txtTitle.setTypeface(DemoCache.typeface);
        txtMenu.setTypeface(DemoCache.typeface);
        btnFB.setTypeface(DemoCache.typeface);
        txtSM.setTypeface(DemoCache.typeface);
        txtZHUTI.setTypeface(DemoCache.typeface);


        // Only pull-down is enabled; the pull-up handler below is empty.
        swipeRefreshLayout.setPullUpEnable(false);  //  禁止加载更多
        swipeRefreshLayout.autoRefresh();
        // 添加菜单点击事件
        txtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // When offline the spinner is stopped at once and a network error toast is shown,
                // with no request made.
                if (ToolsUtils.isConnectInternet(context)) {
                    String url = "https://test.news.example/app/user/10006";
                    RequestParams params = new RequestParams(url);
                    BaseTo base = new BaseTo(TouPiaoDetailsActivty.this);
                    HttpTo to = new HttpTo();
                    // Credentials come from shared preferences and fall back to empty strings; the
                    // body is the JSON of {base, params: {roomId}}.
                    base.uid = mSharedPreferences.getString("UID", "");
                    base.token = mSharedPreferences.getString("token", "");
                    to.base = base;

                    Map<String, Object> map = new HashMap<>();
                    map.put("roomId", roomId);
                    to.params = map;
                    String toJson = JSONObject.toJSONString(to);
                    params.setBodyContent(toJson);
                    // 只记录业务参数，不记录token
                    ToolsUtils.showLog("请求获取投票详情参数", ">>" + JSONObject.toJSONString(to.params));
                    // The returned handle is kept so dialogMiss can cancel this request.
                    cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToolsUtils.showLog("获取投票详情返回", ">>" + result);
                            JSONObject jsonObjec = JSONObject.parseObject(result);
                            JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                            // A base.code of "000" marks success; any other code only shows the
                            // server's base.msg and leaves the page data untouched.
                            if ("000".equals(jsonStatus.getString("code"))) {
                                // Clearing the selection lets the next first click count again
                                // toward allNum.
                                mySelObj = null;// 清空我的选择对象
                                touPiaoInfo = JSONObject.parseObject(jsonObjec.getString("params"), TouPiaoInfo.class);
                                if (touPiaoInfo == null) {
                                    touPiaoInfo = new TouPiaoInfo();//有可能为空
                                }
                                txtZHUTI.setText(StringUtils.removeAnyTypeStr(touPiaoInfo.title));
                                List<TouPiaoItem> items = touPiaoInfo.items;
                                if (items == null) {
                                    items = new ArrayList<>();//有可能为空
                                }
                                // myTpId is the id of the item this user already voted for, or
                                // empty when they have not voted.
                                String myTpId = StringUtils.removeAnyTypeStr(touPiaoInfo.myVote);
                                int allNum = 0;
                                TouPiaoItem item;
                                int size = items.size();
                                // Only when the user has voted are the counts summed and their
                                // item marked. Example: items A with 3 and B with 5, myVote "B"
                                // gives allNum 8 and B.status 1.
                                if (!"".equals(myTpId)) {
                                    for (int i = 0; i < size; i++) {
                                        item = items.get(i);
                                        allNum += item.voteItemTurnout;
                                        if (StringUtils.removeAnyTypeStr(item.voteItemId).equals(myTpId)) {
                                            touPiaoInfo.items.get(i).status = 1;
                                        }
                                    }
                                }
                                isMySel = true;
                                // When the user has not voted, the total and every item count are
                                // set to 0, so the adapter receives zero counts. Example: A 3 and
                                // B 5 both become 0 and allNum is 0.
                                if ("".equals(myTpId)) {
                                    touPiaoInfo.allNum = 0;
                                    for (int i = 0; i < size; i++) {
                                        items.get(i).voteItemTurnout = 0;
                                    }
                                } else {
                                    touPiaoInfo.allNum = allNum;
                                }
                                // A new adapter is built on every refresh over the same
                                // touPiaoInfo object that grid clicks later change, so
                                // notifyDataSetChanged shows those edits.
                                adapter = new TouPiaoAdapter(context, touPiaoInfo);
                                gridView.setAdapter(adapter);
                                // isMySel was set true just above, so after a refresh the button
                                // gets bg_button_not until a different item is clicked.
                                if (isMySel) {
                                    btnFB.setBackgroundResource(R.drawable.bg_button_not);
                                } else {
                                    btnFB.setBackgroundResource(R.drawable.bg_button_yes);
                                }
                                // endTime is compared with epoch milliseconds; a value equal to
                                // now already counts as closed.
                                long nowTime = System.currentTimeMillis();
                                if (touPiaoInfo.endTime <= nowTime) {
                                    txtNo.setVisibility(View.VISIBLE);// 投票截止标签
                                } else {
                                    txtNo.setVisibility(View.GONE);// 投票截止标签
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
                        public void onCancelled(CancelledException cex) {
                            ToolsUtils.showMsg(context, "取消");
                        }

                        @Override
                        public void onFinished() {
                            // onFinished follows success, error and cancellation alike, so the
                            // refresh spinner stops in every case.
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

        // 点击返回
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 立即参与
        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission goes through the deadline and permission checks in qxPD, never
                // straight to fbTP.
                qxPD();
            }
        });


        if (memberType == MemberType.ADMIN || memberType == MemberType.CREATOR) {//  管理员或创建者
            txtMenu.setVisibility(View.INVISIBLE);
        } else {
            txtMenu.setVisibility(View.INVISIBLE);
        }

        // 投票项触点
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // The deadline is checked again on each click because the page can stay open past
                // the end time that was loaded.
                long nowTime = System.currentTimeMillis();
                if (touPiaoInfo.endTime <= nowTime) {
                    ToolsUtils.showMsg(context, "投票已截止，请用发言表达你的看法!");
                    btnFB.setBackgroundResource(R.drawable.bg_button_not);
                    txtNo.setVisibility(View.VISIBLE);// 投票截止标签
                    return;
                }
                // 投票票数计算
                if ("".equals(touPiaoInfo.myVote) && mySelObj == null) {// 首次选择
                    touPiaoInfo.allNum += 1;
                }

                // 对象样式值处理
                mySelObj = (TouPiaoItem) parent.getAdapter().getItem(position);
                isMySel = false;
                // Example with myVote "B", B at 5 with status 1, and A at 3. Clicking A raises A
                // to 4 and sets its status to 1, and lowers B to 4 and sets its status to 0.
                // Clicking B again then gives B 5 and A 3, with isMySel true.
                for (TouPiaoItem item : touPiaoInfo.items) {
                    if (item.voteItemId.equals(mySelObj.voteItemId)) {// 我选中的项
                        if (item.voteItemId.equals(touPiaoInfo.myVote)) {// 更换选中项，与旧值相等
                            isMySel = true;
                            if (item.status != 1) { //原状不是选中项
                                item.voteItemTurnout = item.voteItemTurnout + 1;
                            }
                        } else { //更换为当前选中值
                            if (item.status != 1) { //原状不是选中项
                                item.voteItemTurnout = item.voteItemTurnout + 1;
                            }
                        }
                        item.status = 1;
                    } else {
                        // The previously selected item gives back the vote it held, so the sum of
                        // counts stays equal to allNum.
                        if (item.status == 1) {
                            item.voteItemTurnout = item.voteItemTurnout - 1;
                        }
                        item.status = 0;
                    }
                }

                // 选中状态
                if (isMySel) {
                    btnFB.setBackgroundResource(R.drawable.bg_button_not);
                } else {
                    btnFB.setBackgroundResource(R.drawable.bg_button_yes);
                }

                // Redraws the grid from the edited status flags and counts.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void initData() {
        // Builds the same result intent as fbTP's success path, but without posting anything to
        // the server. It reads mySelObj, so it expects a grid click since the last refresh.
        super.initData();
        if (ToolsUtils.isConnectInternet(context)) {
            if (touPiaoInfo != null) {
                String voteItemId = "";
                // The first item with status 1 is taken as the choice; if none has it, the user is
                // asked to pick one.
                for (TouPiaoItem item : touPiaoInfo.items) {
                    if (item.status == 1) {
                        voteItemId = item.voteItemId;
                        voteItemText = item.voteItemText;
                        break;
                    }
                }
                if ("".equals(voteItemId)) {
                    ToolsUtils.showMsg(context, "请选择投票项！");
                    return;
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("msg", voteItemText);
                mIntent.putExtra("voteItemId", voteItemId);
                Map<String, Object> map = new HashMap<>();// 投票项改变列表
                // The map gives each item's count change. No prior vote gives {picked: 1};
                // re-picking the stored vote gives {picked: 0}; switching from B to A gives {A: 1,
                // B: -1}.
                if ("".equals(touPiaoInfo.myVote)) {//之前未投票
                    map.put(mySelObj.voteItemId, 1);
                } else {
                    if (mySelObj.voteItemId.equals(touPiaoInfo.myVote)) {
                        map.put(mySelObj.voteItemId, 0);
                    } else {
                        map.put(mySelObj.voteItemId, 1);
                        map.put(touPiaoInfo.myVote, -1);
                    }
                }
                // The map is wrapped in a SerializableMap so it can travel as the "map" intent
                // extra.
                SerializableMap tmpmap = new SerializableMap();
                tmpmap.setMap(map);
                mIntent.putExtra("voteId", touPiaoInfo.voteId);
                mIntent.putExtra("map", tmpmap);
                setResult(RESULT_OK, mIntent);
                finish();
            } else {
                ToolsUtils.showMsg(context, "投票信息不存在！");
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    /**
     * 发布投票
     */
    private void fbTP() {
        // Only reached from qxPD while isMySel is false, which only a grid click sets, so mySelObj
        // is non-null here.
        if (ToolsUtils.isConnectInternet(context)) {
            if (touPiaoInfo != null) {
                String voteItemId = "";
                for (TouPiaoItem item : touPiaoInfo.items) {
                    if (item.status == 1) {
                        voteItemId = item.voteItemId;
                        voteItemText = item.voteItemText;
                        break;
                    }
                }
                if ("".equals(voteItemId)) {
                    ToolsUtils.showMsg(context, "请选择投票项！");
                    return;
                }

                // One loading dialog is created lazily and reused across submissions.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingView(context);//loading加载框
                }
                mLoadingDialog.show();

                String url = "https://test.news.example/app/user/10005";
                RequestParams params = new RequestParams(url);
                BaseTo base = new BaseTo(this);
                HttpTo to = new HttpTo();
                base.uid = mSharedPreferences.getString("UID", "");
                base.token = mSharedPreferences.getString("token", "");
                to.base = base;

                // Only the vote id and the chosen item id are posted; the base block carries uid
                // and token as in the refresh request.
                Map<String, Object> mapTo = new HashMap<>();
                mapTo.put("voteId", touPiaoInfo.voteId);
                mapTo.put("voteItemId", voteItemId);
                to.params = mapTo;
                String toJson = JSONObject.toJSONString(to);
                params.setBodyContent(toJson);
                // 只记录业务参数，不记录token
                ToolsUtils.showLog("请求参与投票参数", ">>" + JSONObject.toJSONString(to.params));
                // A final copy is needed because the anonymous callback captures it.
                final String finalVoteItemId = voteItemId;
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToolsUtils.showLog("参与投票返回", ">>" + result);
                        JSONObject jsonObjec = JSONObject.parseObject(result);
                        JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                        // Only a "000" code ends the activity; any other code shows the server
                        // message and keeps the page open for another try.
                        if ("000".equals(jsonStatus.getString("code"))) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("msg", voteItemText);
                            mIntent.putExtra("voteItemId", finalVoteItemId);
                            Map<String, Object> map = new HashMap<>();// 投票项改变列表
                            // The change map follows the same rules as in initData: +1 for the new
                            // pick, -1 for a replaced vote, and 0 when the stored vote is picked
                            // again.
                            if ("".equals(touPiaoInfo.myVote)) {//之前未投票
                                map.put(mySelObj.voteItemId, 1);
                            } else {
                                if (mySelObj.voteItemId.equals(touPiaoInfo.myVote)) {
                                    map.put(mySelObj.voteItemId, 0);
                                } else {
                                    map.put(mySelObj.voteItemId, 1);
                                    map.put(touPiaoInfo.myVote, -1);
                                }
                            }
                            SerializableMap tmpmap = new SerializableMap();
                            tmpmap.setMap(map);
                            mIntent.putExtra("voteId", touPiaoInfo.voteId);
                            mIntent.putExtra("map", tmpmap);
                            setResult(RESULT_OK, mIntent);
                            finish();

                        } else {
                            ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On a transport or parse error the selection is kept, so the user can
                        // press the button again.
                        ToolsUtils.showMsg(context, R.string.err_data);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        ToolsUtils.showMsg(context, "取消投票");
                    }

                    @Override
                    public void onFinished() {
                        // Dismissing in onFinished closes the dialog after success, error or
                        // cancellation.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });

            } else {
                ToolsUtils.showMsg(context, "投票信息不存在！");
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    /**
     * 权限判断
     */
    private void qxPD() {
        // 未选择新投票项时不做处理
        if (!isMySel) {
            // The deadline is checked before any network call. Then the room's mute state is read,
            // followed by the user's own member record, and fbTP runs only when every check
            // passes. Each step runs in the previous step's asynchronous callback.
            long nowTime = System.currentTimeMillis();
            if (touPiaoInfo.endTime <= nowTime) {
                ToolsUtils.showMsg(context, "投票已截止，请用发言表达你的看法!");
                btnFB.setBackgroundResource(R.drawable.bg_button_not);
                txtNo.setVisibility(View.VISIBLE);// 投票截止标签
                return;
            }

            // 权限判断
            NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
                @Override
                public void onSuccess(ChatRoomInfo param) {
                    // A null room info is treated the same as a failed request.
                    if (param != null) {
                        // A room-wide mute blocks voting for everyone before the member lookup is
                        // attempted.
                        if (param.isMute()) {//  全体禁言
                            ToolsUtils.showMsg(context, "全体禁言中，无法参与投票！");
                        } else {
                            // The lookup asks for a single account, this user's, so only the first
                            // returned member is examined.
                            List<String> accounts = new ArrayList<>();
                            accounts.add(DemoCache.getAccount());
                            NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(roomId, accounts).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
                                @Override
                                public void onResult(int i, List<ChatRoomMember> chatRoomMembers, Throwable throwable) {
                                    // An empty result and a null member both give the same "could
                                    // not get user info" message.
                                    if (chatRoomMembers != null && chatRoomMembers.size() > 0) {
                                        ChatRoomMember member = chatRoomMembers.get(0);
                                        if (member != null) {
                                            // The blacklist is checked first, then the permanent
                                            // mute, then the temporary mute; the first match gives
                                            // its message and stops the chain.
                                            if (member.isInBlackList()) {
                                                ToolsUtils.showMsg(context, "黑名单用户无法参与投票！");
                                            } else if (member.isMuted()) {
                                                ToolsUtils.showMsg(context, "被禁言用户无法参与投票！");
                                            } else if (member.isTempMuted()) {
                                                ToolsUtils.showMsg(context, "临时禁言中，无法参与投票！");
                                            } else {
                                                fbTP();// 发布投票
                                            }
                                        } else {
                                            ToolsUtils.showMsg(context, "获取用户信息失败，请稍后尝试！");
                                        }
                                    } else {
                                        ToolsUtils.showMsg(context, "获取用户信息失败，请稍后尝试！");
                                    }
                                }
                            });
                        }
                    } else {
                        ToolsUtils.showMsg(context, "无法获取聊天室状态，请稍后重试！");
                    }
                }

                @Override
                public void onFailed(int code) {
                    // A failed room query shows the same message as a null room info.
                    ToolsUtils.showMsg(context, "无法获取聊天室状态，请稍后重试！");
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }
    }

    @Override
    public void dialogMiss() {
        // Cancels only the refresh request stored in cancelable; a vote submission in flight is
        // not stored there and is not cancelled.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
