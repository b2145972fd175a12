/*
 * Shows one team's member list and lets the current user manage members by long-pressing a row;
 * the team id comes from the "tip" intent extra. getData asks TeamDataCache for the members, and
 * the result replaces and re-sorts the members list that the adapter was given. A long press
 * builds a bottom dialog whose items depend on the caller's role and the target's role. Each mute,
 * admin or kick request that succeeds calls getData again, so the list is reloaded from the cache.
 * A night flag, read from preferences and updated by IsNight EventBus events, recolors the page
 * through initNight.
 */
package com.netease.nim.demo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.adapter.ManagerPeopleAdapter;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述:群管理
 */
@ContentView(R.layout.group_people_manager)
public class GroupPeopleManagerActivity extends MyBaseActivity {
    /**
     * Set to this in init; initNight uses it for color lookups and the long-press handler uses it
     * for dialogs.
     */
    private Context context;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout swipeRefreshLayout;//下拉刷新
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    private Intent intent;
    /**
     * Team id used by every TeamService request and by the member fetch; read once in init.
     */
    private String tip;


    /**
     * 界面颜色模式
     */
    private boolean isNight = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; IsNight events arrive on the main thread.
        EventBus.getDefault().register(this);
        // Read before initData, because initData calls initNight, which applies this flag.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Must run before initView and initData: initNight needs context, and getData needs tip.
        init();
        // Turned on here and off in onDestroy, so the cache observers live only as long as this
        // screen.
        registerUserInfoChangedObserver(true);
        initView();
        initData();
        // First load; later loads come from pull-down refresh or from a successful management
        // action.
        getData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        tip = intent.getStringExtra("tip");
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("群管理");
        txtTitle.setTypeface(DemoCache.typeface);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // touchListener is a field initializer, so it is already built when onCreate runs.
        recyclerView.addOnItemTouchListener(touchListener);

        // Only pull-down is enabled, and it reloads the whole member list rather than paging.
        swipeRefreshLayout.setPullUpEnable(false);
        swipeRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh() {
                getData();
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh() {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is given the members field; addTeamMembers changes that same list in place
        // and then calls notifyDataSetChanged instead of passing a new list.
        adapter = new ManagerPeopleAdapter(recyclerView, members, this);
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, since initNight calls adapter.setNight.
        initNight();
    }

    /**
     * 点击事件
     */
    @Event({R.id.img_btn_left})
    private void onViewClick(View view) {
        // Only the back button is bound through @Event, so this is the only case.
        switch (view.getId()) {
            case R.id.img_btn_left: {
                this.finish();
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight user) {
        isNight = user.isNight();
        // Recolors at once, so an open screen follows a night-mode switch made elsewhere.
        initNight();
    }

    /**
     * 夜间模式切换
     */
    private void initNight() {
        // Both branches set the same three backgrounds, the back icon, the title color and the
        // adapter flag; only the resources differ.
        if (isNight) {
            swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));

            ivLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            adapter.setNight(true);
        } else {
            swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));

            ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            adapter.setNight(false);
        }
        // A full redraw, so rows already on screen pick up the new night flag.
        adapter.notifyDataSetChanged();
    }


    private SimpleClickListener<ManagerPeopleAdapter> touchListener = new SimpleClickListener<ManagerPeopleAdapter>() {
        @Override
        public void onItemClick(ManagerPeopleAdapter adapter, View view, int position) {
            TeamMember getMoney = adapter.getItem(position);
            if (null != getMoney) {
                String userNum = StringUtils.removeAnyTypeStr(getMoney.getAccount());
                if (!"".equals(userNum) && userNum.equals(DemoCache.getAccount())) {
                }
            }
        }

        @Override
        public void onItemLongClick(ManagerPeopleAdapter adapter, View view, int position) {
            TeamMember member = adapter.getItem(position);
            // Long presses on your own row or on the owner's row do nothing.
            if (!member.getAccount().equals(DemoCache.getAccount()) && member.getType() != TeamMemberType.Owner) {
                // The caller's role comes from the cached member entry for this team; if the cache
                // has no entry, no dialog is shown.
                TeamMember selfTeamMember = TeamDataCache.getInstance().getTeamMember(tip, DemoCache.getAccount());
                if (selfTeamMember != null) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(context);
                    // Owner case: admin toggle and kick are always added, and mute only when the
                    // target is not a manager. Example: an owner pressing a manager sees two
                    // items, and pressing an ordinary member sees three.
                    if (TeamMemberType.Owner == selfTeamMember.getType()) {
                        addAdminItem(member, alertDialog);
                        addTiRenItem(member, alertDialog);

                        //不是管理员才显示禁言
                        if (member.getType() != TeamMemberType.Manager) {
                            addTempMuteItem(member, alertDialog);
                        }
                    } else if (TeamMemberType.Manager == selfTeamMember.getType()) {
                        if (member.getType() == TeamMemberType.Manager) {
                            return;
                        }

                        addTiRenItem(member, alertDialog);
                        addTempMuteItem(member, alertDialog);
                    } else {
                        return;
                    }

                    // Anchors the dialog to the bottom of the screen; lp.y then sets a 20 px gap
                    // from the bottom edge.
                    Window dialogWindow = alertDialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);  //显示在底部
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.y = 20;//设置Dialog距离底部的距离
                    dialogWindow.setAttributes(lp);

                    alertDialog.show();
                }
            }
        }

        @Override
        public void onItemChildClick(ManagerPeopleAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemChildLongClick(ManagerPeopleAdapter adapter, View view, int position) {
        }
    };

    /**
     * 群禁言/解除禁言
     */
    private void addTempMuteItem(final TeamMember chatRoomMember, CustomAlertDialog alertDialog) {
        // The label follows the mute state at the time the dialog is built, and the request sends
        // the opposite state, so one item works as a toggle.
        alertDialog.addItem(chatRoomMember.isMute() ? R.string.mute_not_msg : R.string.mute_msg,
                new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        NIMClient.getService(TeamService.class)
                                .muteTeamMember(tip, chatRoomMember.getAccount(), !chatRoomMember.isMute())
                                .setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        //刷新当前页面
                                        getData();
                                    }

                                    @Override
                                    public void onFailed(int i) {
                                        // A failure is only logged with its code, and an exception
                                        // is only printed. The list is not reloaded, and no
                                        // progress dialog is used on this path.
                                        ToolsUtils.showLog("发言设置失败", "{" + i + "}");
                                    }

                                    @Override
                                    public void onException(Throwable throwable) {
                                        ThrowableExtension.printStackTrace(throwable);
                                    }
                                });
                    }
                });
    }

    /**
     * 群:设为管理员操作
     */
    private void addAdminItem(final TeamMember chatRoomMember, CustomAlertDialog alertDialog) {
        String customStr;
        // The label and the action both depend on whether the target is a manager. onClick checks
        // the same member object again, so the request matches the label shown.
        if (chatRoomMember.getType() == TeamMemberType.Manager) {
            customStr = getString(R.string.cancel_admin);
        } else {
            customStr = getString(R.string.set_team_admin);
        }

        alertDialog.addItem(customStr, new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                if (chatRoomMember.getType() == TeamMemberType.Manager) {
                    removeManagers(chatRoomMember);
                } else {
                    addManagers(chatRoomMember);
                }
            }
        });
    }

    /**
     * 群：踢出操作
     */
    private void addTiRenItem(final TeamMember member, CustomAlertDialog alertDialog) {
        alertDialog.addItem(R.string.team_kick_member, new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // Kicking needs a second confirmation; only the OK action calls removeMember, and
                // cancel does nothing.
                EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper
                        .OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        removeMember(member.getAccount());
                    }
                };
                EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(context, null,
                        getString(R.string.team_member_remove_confirm), getString(R.string.remove), getString(R.string
                                .cancel), true, listener);
                dialog.show();
            }
        });
    }

    /**
     * 群：设置管理员操作
     */
    private void addManagers(TeamMember chatRoomMember) {
        // Shown before the request and dismissed in each of the three callbacks, so it closes on
        // success, failure or exception.
        DialogMaker.showProgressDialog(GroupPeopleManagerActivity.this, getString(R.string.empty));
        // The SDK takes a list of accounts; here it always holds one account.
        ArrayList<String> accountList = new ArrayList<>();
        accountList.add(chatRoomMember.getAccount());
        NIMClient.getService(TeamService.class).addManagers(tip, accountList).setCallback(new RequestCallback<List<TeamMember>>
                () {
            @Override
            public void onSuccess(List<TeamMember> members) {
                DialogMaker.dismissProgressDialog();
                //刷新当前页面
                getData();
            }

            @Override
            public void onFailed(int i) {
                DialogMaker.dismissProgressDialog();
                ToolsUtils.showLog("添加管理权限失败", "{" + i + "}");
            }

            @Override
            public void onException(Throwable throwable) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * 群：撤销管理员操作
     */
    private void removeManagers(TeamMember member) {
        // Same progress-dialog pattern as addManagers: it is dismissed in every callback, and only
        // success reloads the list.
        DialogMaker.showProgressDialog(GroupPeopleManagerActivity.this, getString(R.string.empty));
        ArrayList<String> accountList = new ArrayList<>();
        accountList.add(member.getAccount());
        NIMClient.getService(TeamService.class).removeManagers(tip, accountList).setCallback(new RequestCallback<List<TeamMember>>
                () {
            @Override
            public void onSuccess(List<TeamMember> members) {
                DialogMaker.dismissProgressDialog();
                //刷新当前页面
                getData();
            }

            @Override
            public void onFailed(int i) {
                DialogMaker.dismissProgressDialog();
                ToolsUtils.showLog("撤销管理权限失败", "{" + i + "}");
            }

            @Override
            public void onException(Throwable throwable) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * 群：移出某个成员
     */
    private void removeMember(String account) {
        // Same pattern: a progress dialog dismissed in each callback, and a reload only on
        // success.
        DialogMaker.showProgressDialog(GroupPeopleManagerActivity.this, getString(R.string.empty));
        NIMClient.getService(TeamService.class).removeMember(tip, account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DialogMaker.dismissProgressDialog();
                //刷新当前页面
                getData();
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                ToolsUtils.showLog("无法移出", "{" + code + "}");
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    private void registerUserInfoChangedObserver(boolean register) {
        // Passes the flag straight to the cache: true in onCreate, false in onDestroy.
        TeamDataCache.getInstance().registerObservers(register);
    }

    /**
     * The single list the adapter shows; it is cleared and refilled on each successful fetch.
     */
    private List<TeamMember> members = new ArrayList<>();  // 群成员数据

    private ManagerPeopleAdapter adapter;// 群成员列表适配器

    /**
     * 更新群成员数据（替换后排序）
     */
    private void updateTeamMember(List<TeamMember> members) {
        // A null list passes this check but addTeamMembers returns at once on null or empty input.
        // Only a non-empty list changes anything, and getData already passes only non-empty
        // results.
        if (members == null || !members.isEmpty()) {
            addTeamMembers(members, true);
        }
    }


    /**
     * clear = true replaces the current list and false appends to it; the only call here passes
     * true.
     */
    private void addTeamMembers(List<TeamMember> m, boolean clear) {
        if (m == null || m.isEmpty()) {
            return;
        }

        if (clear) {
            members.clear();
        }

        members.addAll(m);
        // Sorts after the merge, so the displayed order is set by TeamHelper.teamMemberComparator
        // and not by the order the server returned.
        Collections.sort(members, TeamHelper.teamMemberComparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void getData() {
        super.getData();
        // 拉取群成员
        TeamDataCache.getInstance().fetchTeamMemberList(tip, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // A failed or empty fetch leaves the old list on screen unchanged.
                if (success && (result != null) && !result.isEmpty()) {
                    // Dumps the whole fetched list as JSON to the log.
                    ToolsUtils.showLog("群成员信息", "" + JSONObject.toJSONString(result));
                    updateTeamMember(result);
                }
                // Runs whether or not the fetch succeeded, so the pull-down spinner stops in both
                // cases.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations from onCreate before calling super.onDestroy.
        registerUserInfoChangedObserver(false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
