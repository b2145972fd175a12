/*
 * Shows the details screen for one IM team. It merges the team record from the IM SDK's
 * TeamService with a backend profile (icon, name, intro, member avatars, join mode) fetched as
 * JSON over xUtils. It also drives one action button whose label and effect depend on whether the
 * screen was opened from the team chat, whether the user belongs to the team, and the user's role.
 * getData starts both loads at once: getMyEnterGroups fills teamInfo and selfTeamMember, while the
 * HTTP callback fills groupDetails and calls initData. Each side re-checks the other's field, so
 * the join-mode label ends right whichever answer arrives last. Leaving, dismissing, joining and
 * re-login all finish in dialog callbacks, and EventBus events both refresh this screen and tell
 * other screens that a team was left or dismissed.
 */
package com.netease.nim.demo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.DelAndQuit;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.JieShanAndQuit;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.ReshGroupDetailsEven;
import com.netease.nim.demo.News.Utils.Buttoninterface;
import com.netease.nim.demo.News.Utils.DensityUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.AplayEnterDialog;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.MyGridView;
import com.netease.nim.demo.News.View.WarringSelDialog;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.demo.main.entity.GroupDetailsInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the Buttoninterface for the join-request dialog and as the LoginAppInterface for the
 * re-login dialog, so clickOK(Object) and clickOK(int) are called by different dialogs.
 */
@ContentView(R.layout.group_details)
public class GroupDetailsInfoActivity extends MyBaseActivity implements LoginApp.LoginAppInterface,Buttoninterface {

    @ViewInject(R.id.rl_has)
    private LinearLayout rlEnter;
    @ViewInject(R.id.img_btn_right)
    private ImageView img_btn_right;
    @ViewInject(R.id.txt_btn_group)
    private TextView txtClickSel;

    @ViewInject(R.id.txt_group_name)
    private TextView txtGroupName;
    @ViewInject(R.id.txt_group_details)
    private TextView txtGroupDetails;

    @ViewInject(R.id.txt_people_num)
    private TextView txtGroupPeopleNum;
    @ViewInject(R.id.grid_xing)
    private MyGridView gridViewXing;
    /**
     * Confirmation shown only to the team owner; its OK runs delAndQuit(1), which dismisses the
     * team.
     */
    private WarringSelDialog jieShan;
    /**
     * Confirmation shown to managers and ordinary members; its OK runs delAndQuit(2), which quits
     * the team.
     */
    private WarringSelDialog delAndQuit;
    /**
     * Checked means this team's message notifications are muted; the state is synced from
     * teamInfo.mute() in getMyEnterGroups.
     */
    @ViewInject(R.id.ck_xx)
    private CheckBox checkBoxMessage;
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Holds a placeholder text when the backend returns no avatars, and is emptied when it returns
     * some.
     */
    @ViewInject(R.id.txt_msg_people)
    private TextView txtNoPeople;
    @ViewInject(R.id.user_head)
    private HeadImageView groupHead;

    /**
     * Join-request dialog; its OK button hands the typed message to clickOK(Object).
     */
    private AplayEnterDialog aplayEnterDialog;
    private Context context;
    /**
     * Filled from DensityUtil.getDevicePx; only index 0 is read, to size the avatar row in
     * initView.
     */
    private int[] srocss;
    /**
     * Team id from the "tid" extra; every SDK call and both backend requests are keyed on it.
     */
    private String tid;
    private Intent intent;
    /**
     * Backend profile parsed from the "params" object; null until the first successful response,
     * and each reader checks it first.
     */
    private GroupDetailsInfo groupDetails;
    /**
     * Set from the boolean extra "is" (default false); when true the button offers leaving or
     * dismissing instead of entering or applying.
     */
    private boolean isChatEnter;
    /**
     * Null until queryTeam answers, so both click paths that need it refuse to act and ask for a
     * refresh while it is null.
     */
    private Team teamInfo;
    /**
     * Own member entry from TeamDataCache; it may be null, in which case role-dependent UI and the
     * dismiss/quit dialogs are skipped.
     */
    private TeamMember selfTeamMember;
    @ViewInject(R.id.img_head_1)
    private HeadImageView peopleImg1;
    @ViewInject(R.id.img_head_2)
    private HeadImageView peopleImg2;
    @ViewInject(R.id.img_head_3)
    private HeadImageView peopleImg3;
    @ViewInject(R.id.img_head_4)
    private HeadImageView peopleImg4;
    @ViewInject(R.id.img_head_5)
    private HeadImageView peopleImg5;
    /**
     * Six avatar slots: the first five hold one avatar each, and the sixth shows the total member
     * count when there are more than five.
     */
    @ViewInject(R.id.rl_cy_1)
    private RelativeLayout RlCy1;
    @ViewInject(R.id.rl_cy_2)
    private RelativeLayout RlCy2;
    @ViewInject(R.id.rl_cy_3)
    private RelativeLayout RlCy3;
    @ViewInject(R.id.rl_cy_4)
    private RelativeLayout RlCy4;
    @ViewInject(R.id.rl_cy_5)
    private RelativeLayout RlCy5;
    @ViewInject(R.id.rl_cy_6)
    private RelativeLayout RlCy6;
    /**
     * Avatar row; its height is set in initView and a tap opens the member list for members only.
     */
    @ViewInject(R.id.ll_qcy)
    private LinearLayout layoutQCY;
    /**
     * Management entry, made visible only for the owner or a manager.
     */
    @ViewInject(R.id.ll_zzgl)
    private LinearLayout layoutZZGL;
    /**
     * Always this activity, passed to LoginApp so its clickOK(int) comes back here.
     */
    private LoginApp.LoginAppInterface listItemClikc;
    /**
     * Most recent re-login dialog; clickOK(int) dismisses it after starting the login screen.
     */
    private LoginApp loginApp;

    //☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆   背景主题样式  ☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆☆  ☆
    @ViewInject(R.id.tv_no_sound)
    private TextView tv_no_sound;

    @ViewInject(R.id.llyt_all_bg)
    private LinearLayout llyt_all_bg;
    @ViewInject(R.id.llyt_card_bg)
    private LinearLayout llyt_card_bg;

    @ViewInject(R.id.rl_jsxx)
    private RelativeLayout rl_jsxx;
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    //是否是晚上模式
    private boolean isNight = false;

    /**
     * The order matters: init reads tid, isNight and the screen size that initView and getData
     * depend on, and initNight needs the views bound and isNight loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        getData();
        initNight();
    }

    @Override
    protected void init() {
        super.init();
        // Registration is balanced by unregister in onDestroy; the subscribers below handle
        // IsNight, DelAndQuit, ReshGroupDetailsEven and JieShanAndQuit.
        EventBus.getDefault().register(this);
        context = this;
        listItemClikc = this;
        intent = getIntent();
        srocss = DensityUtil.getDevicePx(this);
        tid = intent.getStringExtra("tid");
        // A missing extra gives false, which means the screen was not opened from the team chat.
        isChatEnter = intent.getBooleanExtra("is", false);
        aplayEnterDialog = new AplayEnterDialog(context, "申请", this);
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Each confirmation closes itself before starting the request, so a second tap cannot
        // reach the same dialog while the SDK call is pending.
        delAndQuit =   new WarringSelDialog(context, "确定删除并退出组织？", "确定", new Buttoninterface() {
            @Override
            public void clickOK(Object object) {
                delAndQuit.dismiss();
                delAndQuit(2);

            }

            @Override
            public void clickCancel(Object object) {
                delAndQuit.dismiss();
            }
        });
        jieShan =   new WarringSelDialog(context, "确定退出并解散组织？", "确定", new Buttoninterface() {
            @Override
            public void clickOK(Object object) {
                jieShan.dismiss();
                delAndQuit(1);

            }

            @Override
            public void clickCancel(Object object) {
                jieShan.dismiss();
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        rlEnter.setVisibility(View.GONE);
        img_btn_right.setVisibility(View.GONE);
        txtTitle.setText("组织详情");
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        // Divides the first device dimension, less 100 px, into six equal slots; for example a
        // value of 1080 gives (1080 - 100) / 6 = 163 px for the row height.
        int imgH = (srocss[0] - 100 )/ 6;
        layoutQCY.getLayoutParams().height = imgH;
        // Only pull-down is active; it re-runs getData, and that method's callbacks (or its
        // offline branch) stop the spinner.
        pullToRefreshLayout.setPullUpEnable(false);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                getData();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });

        checkBoxMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking mutes the team; a failure shows a message but leaves the box checked.
                if(isChecked){
                    NIMClient.getService(TeamService.class).muteTeam(tid,TeamMessageNotifyTypeEnum.Mute).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {

                        }

                        @Override
                        public void onFailed(int code) {
                            ToolsUtils.showMsg(context,"消息提醒设置失败！");
                            ToolsUtils.showLog("设置消息提醒失败","{"+code+"}");
                        }

                        @Override
                        public void onException(Throwable exception) {
                            exception.printStackTrace();
                        }
                    });
                } else {
                    // Restores notifications for all messages; no callback is attached, so the
                    // outcome is not reported to the user.
                    NIMClient.getService(TeamService.class).muteTeam(tid, TeamMessageNotifyTypeEnum.All);
                }

            }
        });
    }

    /**
     * Runs only from getData's success path after groupDetails is set; every view update below is
     * skipped while groupDetails is null.
     */
    @Override
    protected void initData() {
        super.initData();
        if (groupDetails != null)
        {


            // An empty cleaned icon string leaves the current head image unchanged instead of
            // loading an empty URL.
            String headImg = StringUtils.removeAnyTypeStr(groupDetails.icon);
            if(!"".equals(headImg)){
                groupHead.loadBuddyUrl(headImg);
            }

            txtGroupName.setText(StringUtils.removeAnyTypeStr(groupDetails.tname));
            txtGroupDetails.setText(StringUtils.removeAnyTypeStr(groupDetails.intro));
            //文字超链接
            Linkify.addLinks(txtGroupDetails, Linkify.WEB_URLS);

            CharSequence text = txtGroupDetails.getText();
            // Linkify leaves the text non-Spannable when it finds no web address, and in that case
            // the link rewrite below is skipped.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) txtGroupDetails.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy carries Linkify's URLSpans, which would open links through the default
                // handler; after they are cleared, each link is re-added as a MyURLSpan over the
                // same range, read from the original sp because the copy no longer has spans.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                for (URLSpan urlSpan : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                    // SPAN_EXCLUSIVE_INCLUSIVE would extend the link over text inserted at its
                    // end; the text is not edited afterwards, so only the range matters here.
                    style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                            sp.getSpanEnd(urlSpan),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                txtGroupDetails.setText(style);
            }

            List<String> peopleHeads = groupDetails.avatars;
            // A null or empty list hides the row and shows the placeholder; any other size fills
            // the slots through bulidPeopleView.
            if (peopleHeads != null && peopleHeads.size() != 0) {

                txtNoPeople.setText("");
                layoutQCY.setVisibility(View.VISIBLE);
                ToolsUtils.showLog("头像信息",""+JSONObject.toJSONString(peopleHeads));
                bulidPeopleView(peopleHeads);
                // For example, 7 avatars show the first five in slots 1–5 and make slot 6 visible
                // with groupDetails.counts; exactly 5 hides slot 6.
                if (peopleHeads.size() > 5) {
                    RlCy6.setVisibility(View.VISIBLE);
                    txtGroupPeopleNum.setText("" + groupDetails.counts);
                } else {
                    RlCy6.setVisibility(View.INVISIBLE);
                }

            } else {
                txtNoPeople.setText("暂无人员信息");
                RlCy6.setVisibility(View.INVISIBLE);
                layoutQCY.setVisibility(View.INVISIBLE);
            }

            // Applies only to a non-member who did not come from the chat, once teamInfo is known.
            // Join mode "0" reads as entering and every other value as applying, matching the
            // branches in sqEnter. If teamInfo is still null here, getMyEnterGroups applies the
            // same mapping when it answers.
            if (!isChatEnter && teamInfo != null && !teamInfo.isMyTeam()) {
                switch (StringUtils.removeAnyTypeStr(groupDetails.joinMode)) {
                    case "0":
                        txtClickSel.setText("进入组织");
                        break;
                    case "1":
                        txtClickSel.setText("申请加入组织");
                        break;
                    case "2":
                        txtClickSel.setText("申请加入组织");
                        break;
                    default:
                        txtClickSel.setText("申请加入组织");
                        break;
                }
            }

        }



    }
    /**
     * 切换主题
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        // Stores the new mode and re-applies the palette at once; the event's value is not written
        // back to shared preferences here.
        isNight = event.isNight();
        initNight();
    }
    /**
     * Each branch sets every themed view, so switching in either direction fully overwrites the
     * previous palette.
     */
    private void initNight() {
        if(isNight){//晚上模式
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context,R.color.color_select_zt));
            rl_jsxx.setBackgroundColor(ContextCompat.getColor(context,R.color.color_night_card));

            ivLeft.setImageResource(R.drawable.icon_back);

            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));

            tv_no_sound.setTextColor(ContextCompat.getColor(context,R.color.white));

            llyt_card_bg.setBackgroundResource(R.drawable.m_bg_x_night);
            llyt_all_bg.setBackgroundColor(ContextCompat.getColor(context,R.color.color_select_zt));
        }else{
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_jsxx.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));

            ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));

            tv_no_sound.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));

            llyt_card_bg.setBackgroundResource(R.drawable.m_bg_x);
            llyt_all_bg.setBackgroundColor(ContextCompat.getColor(context,R.color.my_color));


        }


    }
    @Event(value = {R.id.img_btn_left, R.id.txt_btn_group,R.id.rl_3,R.id.sfsdf,R.id.ll_qcy}, type = View.OnClickListener.class)
    private void onViewClick(View v) {
        // The avatar row and sfsdf open the member list only for members, rl_3 opens it without a
        // check, and txt_btn_group runs the main action.
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.ll_qcy:
            case R.id.sfsdf:
                // teamInfo is null until queryTeam answers, so an early tap only shows a refresh
                // prompt.
                if (teamInfo == null) {
                    ToolsUtils.showMsg(context, "群信息不存在，请刷新重试！");
                    return;
                }

                if (teamInfo.isMyTeam())
                {
                //进群了，可以管理群
                    startActivity(new Intent(context,GroupPeopleManagerActivity.class).putExtra("tip",tid));
                } else {
                //没有进群，不能管理群，
                    ToolsUtils.showMsg(context, "您尚未加入该群，无法查看群成员信息！");
                }

                break;
            // Sends the team id under the "tip" key, the same key the avatar-row path uses.
            case R.id.rl_3://成员管理
                Intent intentManager = new Intent(context, GroupPeopleManagerActivity.class);
                intentManager.putExtra("tip", tid);
                startActivity(intentManager);
                break;
            case R.id.txt_btn_group:
                if (teamInfo == null) {
                    ToolsUtils.showMsg(context, "群信息不存在，请刷新重试！");
                    return;
                }
                if (isChatEnter)//从群聊点进来的，那不可能是申请和进入，可能是删除
                {
                    // A null own member entry makes the tap do nothing. The owner gets the dismiss
                    // confirmation, and managers and ordinary members both get the quit
                    // confirmation.
                    if(selfTeamMember!=null)
                    {
                        if(TeamMemberType.Owner == selfTeamMember.getType()){
                            jieShan.show();
                        }

                        else if(TeamMemberType.Manager == selfTeamMember.getType()){
                            delAndQuit.show();
                        }
                        else {
                            delAndQuit.show();
                        }
                    }
                }
                else {//不是从群聊点进来的，那肯定不是退出了，可能是进入，可能是申请
                    // A member opens the team chat after installing a default team session
                    // customization globally; a non-member goes through the join-mode rules in
                    // sqEnter.
                    if (teamInfo.isMyTeam()) {
                        SessionCustomization commonTeamSessionCustomization = new DefaultTeamSessionCustomization();
                        NimUIKit.setCommonTeamSessionCustomization(commonTeamSessionCustomization);
                        MyTeamMessageActivity.start(context, tid, commonTeamSessionCustomization, null, null);
                    } else {

                        sqEnter();

                    }
                }
                break;
        }
    }

    /**
     * 解散或退出组织
     */

    private void delAndQuit(final int sel) {
        // sel 1 dismisses the team and then tells the backend; any other value quits through the
        // SDK only. Both paths need a network connection first.
        if (ToolsUtils.isConnectInternet(context)) {
            if( sel == 1)
            {
                // The backend call and loading dialog start only after the SDK dismissal succeeds;
                // an SDK failure shows the mapped error text and keeps the screen open.
                NIMClient.getService(TeamService.class).dismissTeam(tid).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {

                        // The loading dialog is created on first use and reused by later calls.
                        if (mLoadingDialog == null)
                            mLoadingDialog = new LoadingView(context);
                        mLoadingDialog.show();
                        // The body uses the same envelope as getData: HttpTo with base (uid and
                        // cleaned token from shared preferences) and params {tid}.
                        RequestParams params = new RequestParams("http://test.backend.example/app/team/10004?ver=1.0");
                        BaseTo base = new BaseTo(GroupDetailsInfoActivity.this);
                        base.uid = mSharedPreferences.getString("UID", "");
                        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
                        HttpTo to = new HttpTo();
                        to.base = base;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tid", "" + tid);
                        to.params = map;
                        String toJson = JSONObject.toJSONString(to);
                        // 只记录业务参数，不记录登录令牌
                        ToolsUtils.showLog("请求删除退出组织参数","" + ">>" + JSONObject.toJSONString(map));
                        params.setBodyContent(toJson);
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                ToolsUtils.showLog("删除退出组织返回", "" + ">>" + result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ex.printStackTrace();
                                ToolsUtils.showMsg(context, R.string.err_data);
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                if (mLoadingDialog != null)
                                    mLoadingDialog.dismiss();

                                // Other screens subscribed to JieShanAndQuit react to the
                                // dismissal; this activity's own subscriber also calls finish.
                                EventBus.getDefault().post(new JieShanAndQuit());
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onFailed(int code) {
                        ToolsUtils.showMsg(context,DemoCache.getErrCodeMsg(code));
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        ToolsUtils.showMsg(context,"解散并退出组织失败！");
                    }
                });
            }
            else{

                NIMClient.getService(TeamService.class).quitTeam(tid).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {

                        // Other subscribers learn that the team was left; this activity's own
                        // DelAndQuit handler also calls getData.
                        EventBus.getDefault().post(new DelAndQuit());
                        finish();

                    }

                    @Override
                    public void onFailed(int code) {
                        ToolsUtils.showMsg(context,DemoCache.getErrCodeMsg(code));
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToolsUtils.showMsg(context,"删除并退出组织失败！");
                    }
                });
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }

    }

    /**
     * 获取自己进过的群，并显示相应的按钮状态
     */

    private void getMyEnterGroups() {

        // Fills teamInfo from the SDK and selfTeamMember from TeamDataCache, then sets the button
        // label, background and visibility plus the management entry from the entry path and role.
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onSuccess(Team team) {
                super.onSuccess(team);
                teamInfo = team;
                txtClickSel.setVisibility(View.VISIBLE);
                // The cache lookup can return null; both branches below return early in that case,
                // which also skips the mute-checkbox sync at the end.
                selfTeamMember = TeamDataCache.getInstance().getTeamMember(tid, DemoCache.getAccount());
                // From the chat the button always uses the bg_del background. The owner sees the
                // dismiss label, and managers and ordinary members see the quit label; the
                // management entry is shown for owner and manager.
                if (isChatEnter)
                {//从群聊点进来
                    rlEnter.setVisibility(View.VISIBLE);
                    txtClickSel.setVisibility(View.VISIBLE);
                    txtClickSel.setBackgroundResource(R.drawable.bg_del);
                    if(selfTeamMember==null)
                        return;

                    if( TeamMemberType.Owner == selfTeamMember.getType() ){
                        layoutZZGL.setVisibility(View.VISIBLE);
                        txtClickSel.setText("解散组织");
                    }
                    else  if( TeamMemberType.Manager == selfTeamMember.getType() ){
                        layoutZZGL.setVisibility(View.VISIBLE);
                        txtClickSel.setText("退出并删除");
                    }
                    else {
                        layoutZZGL.setVisibility(View.GONE);
                        txtClickSel.setText("退出并删除");
                    }
                }
                else//不是从群聊点进来的
                {
                    if (team.isMyTeam())//群内
                    {
                        txtClickSel.setText("进入组织");
                        rlEnter.setVisibility(View.VISIBLE);
                        // Member observers are turned on only for a member who came from outside
                        // the chat; onDestroy always turns them off.
                        registerObservers(true);
                        if(selfTeamMember==null)
                            return;

                        if( TeamMemberType.Owner == selfTeamMember.getType() ){
                        layoutZZGL.setVisibility(View.VISIBLE);
                        }
                        else  if( TeamMemberType.Manager == selfTeamMember.getType() ){
                            layoutZZGL.setVisibility(View.VISIBLE);
                        }
                        else {
                            layoutZZGL.setVisibility(View.GONE);
                        }
                    } else {//群外
                        txtClickSel.setText("申请加入组织");
                        rlEnter.setVisibility(View.GONE);

                        // groupDetails may not have arrived yet; if so, initData applies the same
                        // join-mode label when it does.
                        if (groupDetails != null) {
                            switch (StringUtils.removeAnyTypeStr(groupDetails.joinMode)) {
                                case "0":
                                    txtClickSel.setText("进入组织");
                                    break;
                                case "1":
                                    txtClickSel.setText("申请加入组织");
                                    break;
                                case "2":
                                    txtClickSel.setText("申请加入组织");
                                    break;
                                default:
                                    txtClickSel.setText("申请加入组织");
                                    break;
                            }
                        }
                    }
                    txtClickSel.setBackgroundResource(R.drawable.btn_login);
                }
                // setChecked fires the listener from initView whenever the state changes, so
                // syncing here also sends the current mute setting back to the SDK.
                checkBoxMessage.setChecked(teamInfo.mute());
            }

            @Override
            public void onFailed(int i) {
                super.onFailed(i);
                ToolsUtils.showMsg(context, DemoCache.getErrCodeMsg(i));
                ToolsUtils.showLog("queryTeam失败", "群资料获取失败！=" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                throwable.printStackTrace();

            }

            // Left empty; the outcome is handled by the three overrides above.
            @Override
            public void onResult(int code, Team t, Throwable exception) {
            }
        });

    }

    /**
     * Chooses the join path by join mode: "0" joins directly with an empty message, "1" and any
     * unknown value open the request dialog, and "2" only shows a refusal.
     */
    private void sqEnter() {

        if (groupDetails == null)
            ToolsUtils.showMsg(context, "群组信息不已存在！");
        else {

            switch (StringUtils.removeAnyTypeStr(groupDetails.joinMode)) {
                case "0":
                    // On success the user lands straight in the team chat, with the same default
                    // customization used for members.
                    NIMClient.getService(TeamService.class).applyJoinTeam(tid, "").setCallback(new RequestCallback<Team>() {
                        @Override
                        public void onSuccess(Team team) {

                            SessionCustomization commonTeamSessionCustomization = new DefaultTeamSessionCustomization();
                            NimUIKit.setCommonTeamSessionCustomization(commonTeamSessionCustomization);
                            MyTeamMessageActivity.start(context, tid, commonTeamSessionCustomization, null, null);
                        }

                        @Override
                        public void onFailed(int code) {
                            ToolsUtils.showMsg(context,DemoCache.getErrCodeMsg(code));
                        }

                        @Override
                        public void onException(Throwable exception) {
                            exception.printStackTrace();
                        }
                    });
                    break;
                case "1":
                    aplayEnterDialog.show();
                    break;
                case "2":
                    ToolsUtils.showMsg(context, "不允许任何人加入!");
                    break;
                default:
                    aplayEnterDialog.show();
                    break;
            }
        }
    }

    /**
     * Called from the join-request dialog; the object must be non-null because its toString()
     * becomes the request message. Success only confirms that the request was sent.
     */
    @Override
    public void clickOK(Object object) {
        aplayEnterDialog.dismiss();
        NIMClient.getService(TeamService.class).applyJoinTeam(tid, object.toString()).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                ToolsUtils.showMsg(context, "申请加入成功！");
            }

            @Override
            public void onFailed(int code) {
                ToolsUtils.showMsg(context,DemoCache.getErrCodeMsg(code));
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    @Override
    public void clickCancel(Object object) {
        aplayEnterDialog.dismiss();
    }

    /**
     * Only delegates; callers such as the JieShanAndQuit handler and the close button rely on the
     * base behaviour.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Request code 1 is the one loginAg(1) leads to, so a successful login reloads the details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getData();
                    break;
            }
        }


    }

    /**
     * Undoes the EventBus registration from init and switches off the member observers, even if
     * they were never switched on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by LoginApp: the dialog's sel becomes the request code that onActivityResult checks,
     * while the login screen always gets extra "sel" = 1.
     */
    @Override
    public void clickOK(int sel) {
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, sel);
        if (loginApp != null)
            loginApp.dismiss();
    }

    /**
     * The dialog reports back through listItemClikc, which is this activity.
     */
    private void loginAg(int sel) {
        loginApp = new LoginApp(context, sel, listItemClikc);
        loginApp.show();

    }

    /**
     * getMyEnterGroups starts on every call, even offline, while the backend request needs a
     * network connection; on success groupDetails is replaced and initData redraws.
     */
    @Override
    protected void getData() {
        super.getData();
        getMyEnterGroups();
        //获取群详情
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.backend.example/app/team/10002?ver=1.0");
            BaseTo base = new BaseTo(this);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            HttpTo to = new HttpTo();
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("tid", "" + tid);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            // 只记录业务参数，不记录登录令牌
            ToolsUtils.showLog("获取群详情参数", ">>" + JSONObject.toJSONString(map));
            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求群详情返回", ">>" + result);
                    // Expects {"base":{"code","msg"},"params":{...}}; code "000" means success and
                    // "params" is parsed into GroupDetailsInfo.
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        groupDetails = JSONObject.parseObject(jsonObjec.getString("params"), GroupDetailsInfo.class);
                        initData();
                    } else {
                        // A login-expired code opens the re-login dialog with sel 1; any other
                        // failure shows the server's msg.
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            ToolsUtils.showMsg(context, "登录失效，请重新登录！");
                            loginAg(1);
                        } else {
                            ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Stops the pull-to-refresh spinner after success, error or cancellation alike.
                @Override
                public void onFinished() {
                    pullToRefreshLayout.setRefreshing(false);
                }
            });

        } else {
            // The offline branch stops the spinner itself because no HTTP callback will run.
            pullToRefreshLayout.setRefreshing(false);
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * @param peopleHeads
     *                      不完美的头像布局
     */
    private void bulidPeopleView(List<String> peopleHeads) {
        // The list must hold at least one URL, as initData guarantees. Sizes 1–5 show that many
        // slots, in order, and hide the rest; larger sizes use the default branch.
        ToolsUtils.showLog("头像数量", "" + peopleHeads.size());
        switch (peopleHeads.size()) {
            case 1:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.INVISIBLE);
                RlCy3.setVisibility(View.INVISIBLE);
                RlCy4.setVisibility(View.INVISIBLE);
                RlCy5.setVisibility(View.INVISIBLE);
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                break;
            case 2:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.VISIBLE);
                RlCy3.setVisibility(View.INVISIBLE);
                RlCy4.setVisibility(View.INVISIBLE);
                RlCy5.setVisibility(View.INVISIBLE);
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                peopleImg2.loadBuddyUrl(peopleHeads.get(1));

                break;
            case 3:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.VISIBLE);
                RlCy3.setVisibility(View.VISIBLE);
                RlCy4.setVisibility(View.INVISIBLE);
                RlCy5.setVisibility(View.INVISIBLE);
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                peopleImg2.loadBuddyUrl(peopleHeads.get(1));
                peopleImg3.loadBuddyUrl(peopleHeads.get(2));
                break;
            case 4:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.VISIBLE);
                RlCy3.setVisibility(View.VISIBLE);
                RlCy4.setVisibility(View.VISIBLE);
                RlCy5.setVisibility(View.INVISIBLE);
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                peopleImg2.loadBuddyUrl(peopleHeads.get(1));
                peopleImg3.loadBuddyUrl(peopleHeads.get(2));
                peopleImg4.loadBuddyUrl(peopleHeads.get(3));
                break;
            case 5:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.VISIBLE);
                RlCy3.setVisibility(View.VISIBLE);
                RlCy4.setVisibility(View.VISIBLE);
                RlCy5.setVisibility(View.VISIBLE);
                ToolsUtils.showLog("头像", "" + peopleHeads.get(0));
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                peopleImg2.loadBuddyUrl(peopleHeads.get(1));
                peopleImg3.loadBuddyUrl(peopleHeads.get(2));
                peopleImg4.loadBuddyUrl(peopleHeads.get(3));
                peopleImg5.loadBuddyUrl(peopleHeads.get(4));
                break;
            // Reached for six or more avatars; only the first five are loaded, and the count slot
            // is handled by initData.
            default:
                RlCy1.setVisibility(View.VISIBLE);
                RlCy2.setVisibility(View.VISIBLE);
                RlCy3.setVisibility(View.VISIBLE);
                RlCy4.setVisibility(View.VISIBLE);
                RlCy5.setVisibility(View.VISIBLE);
                ToolsUtils.showLog("头像", "" + peopleHeads.get(0));
                peopleImg1.loadBuddyUrl(peopleHeads.get(0));
                peopleImg2.loadBuddyUrl(peopleHeads.get(1));
                peopleImg3.loadBuddyUrl(peopleHeads.get(2));
                peopleImg4.loadBuddyUrl(peopleHeads.get(3));
                peopleImg5.loadBuddyUrl(peopleHeads.get(4));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelAndQuit event) {
        // Reloads the details after a quit event from this or another screen.
        if (event != null) {
            ToolsUtils.showLog("收到退出组织回调", "+++++++++++");
           getData();

        } else {
            ToolsUtils.showLog("收到退出组织回调", "null");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReshGroupDetailsEven event) {
        // Reloads the details when another screen posts a join event.
        if (event != null) {
            ToolsUtils.showLog("收到进群回调", "+++++++++++");
            getData();

        } else {
            ToolsUtils.showLog("收到进群回调", "null");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JieShanAndQuit event) {
        // A dismissal event closes this screen, including the one this activity posts itself.
        if (event != null) {
            ToolsUtils.showLog("收到解散组织回调", "+++++++++++");
             finish();
        } else {
            ToolsUtils.showLog("收到解散组织回调", "null");
        }

    }

    /**
     * Passes the flag straight to TeamDataCache: true from getMyEnterGroups for members, false
     * from onDestroy.
     */
    private void registerObservers(boolean register) {
        // team member
        TeamDataCache.getInstance().registerObservers(register);
    }


    /**
     * 自定义url点击事件的处理类 - 内部类
     */
    private class MyURLSpan extends ClickableSpan {

        /**
         * Address taken from a Linkify URLSpan in initData.
         */
        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        /**
         * Opens the address inside the app's WebNewsActivity, wrapped in a NewsPopItem under "obj"
         * with type 1, instead of an external browser.
         */
        @Override
        public void onClick(View arg0) {
            NewsPopItem pop = new NewsPopItem();
            pop.url = url;
            Intent in = new Intent(context, WebNewsActivity.class);
            in.putExtra("obj", pop);
            in.putExtra("type", 1);
            startActivity(in);
        }
    }

}
