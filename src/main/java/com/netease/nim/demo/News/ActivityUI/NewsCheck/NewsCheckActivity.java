/*
 * Presents one news item as a paced, chat-like stream of messages, then lets the user pick menu
 * options, approve or reject it, favorite or pin it, share it, join its group and open its media.
 * The "type" intent extra sets the mode: 3 works on a news chain by newsChainId, 4 and 5 on a
 * single newsId, and other values on a NewsPopItem whose id is the approval target. Each load
 * request adds the user's choice, if any, and a loading row. On success it replaces newsInfo and
 * initMsg queues its messages in msgWD. removeLoadingView then starts the runnable, which moves
 * one queued message per tick into newsMsgList. When the queue empties, handlerDH builds the menu
 * from newsInfo.menu, and its clicks start the next load.
 */
package com.netease.nim.demo.News.ActivityUI.NewsCheck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.ShowGifImgDetailsActivty;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.ShowImgDetailsActivity;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.VedioDetailsActivity;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Adapter.GridLabAdapter;
import com.netease.nim.demo.News.Adapter.NewsMsgAdapter;
import com.netease.nim.demo.News.Adapter.WrapContentLinearLayoutManager;
import com.netease.nim.demo.News.AppConfig.MainApplication;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.Channel;
import com.netease.nim.demo.News.Bean.GroupInfo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.Lab;
import com.netease.nim.demo.News.Bean.MineChatRoomInfo;
import com.netease.nim.demo.News.Bean.NewsInfo;
import com.netease.nim.demo.News.Bean.NewsMenu;
import com.netease.nim.demo.News.Bean.NewsMsg;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.TagListEvent;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.FlowLayout;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.video.activity.LiveRoomActivity;
import com.netease.nim.demo.video.server.entity.RoomInfoEntity;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements NewsMsgAdapter.ClickGroup so the adapter's row callbacks (group join, thumbnail and
 * file downloads, image, gif, video and audio taps) land here. It also implements
 * GridLabAdapter.LabItemClickListener for the label strip.
 */
public class NewsCheckActivity extends BaseActivity implements NewsMsgAdapter.ClickGroup, GridLabAdapter.LabItemClickListener {
    /**
     * Seeded from the IS_NIGHT preference in onCreate and replaced by IsNight events; initNight
     * and the label adapter created for TagListEvent both read it.
     */
    private boolean isNight = false;
    /**
     * Title-bar text view that only type 1 shows, as a reject button: onViewClick maps its click
     * to sp(-1).
     */
    @ViewInject(R.id.txt_menu)
    private TextView txtYl;

    /**
     * Leading image of the option row; initMenuYC adds it back as the first child every time it
     * clears and refills mFlowLayout.
     */
    @ViewInject(R.id.img_m_l)
    private ImageView imgL;

    /**
     * trackingSeq and menu keep the values last passed to showNormalDialog, so that returning from
     * login with request code 0 can repeat getDanGeNews with the same tracking sequence and menu
     * text.
     */
    private String trackingSeq = "";
    private String menu = "";

    @Override
    protected int getLayoutId() {
        return R.layout.sp_acti;
    }

    /**
     * Queue of messages fetched but not yet shown, in display order. initMsg appends to it and the
     * runnable takes index 0 on each tick. When it becomes empty the menu is scheduled.
     */
    private List<NewsMsg> msgWD = new ArrayList<>();
    private Intent intent;
    /**
     * Set to this activity in init(); toasts, dialogs, request helpers and started screens all use
     * it, so init must run before any of them.
     */
    private Activity context;
    /**
     * Target news id for types 4 and 5, read from the "obj" extra; getDanGeNews and initGrid use
     * it in place of pop.newsId for those types.
     */
    private String newsId;

    /**
     * Horizontal label strip. initGrid gives it a layout manager, the TagListEvent handler swaps
     * in a new adapter, and initMenuYC makes it visible.
     */
    @ViewInject(R.id.grid_lab)
    private RecyclerView grid_lab;
    // 消息列表
    @ViewInject(R.id.list_news)
    private RecyclerView listNews;

    /**
     * Holds the option buttons; initMenuYC clears and refills it on every build, and viewShow
     * hides it while a request is pending.
     */
    @ViewInject(R.id.fLp)
    private FlowLayout mFlowLayout;

    /**
     * Fallback text for the join-group message that initMsg adds when newsInfo.joinTip is blank.
     */
    private String GROUP_MSG = "点击加入";
    /**
     * Pacing in milliseconds, used three ways: the gap between shown messages, the minimum time
     * since a request started before display begins, and the delay before the menu is built.
     */
    private static final int TIME = 1900;

    /**
     * Seven option text views. initMenuYC puts up to six menu entries in them in order and the
     * getUninteresting() choice in the next free one, so a seventh server entry never gets a view.
     */
    @ViewInject(R.id.txt_six)
    private TextView txtMenu6;
    @ViewInject(R.id.txt_seven)
    private TextView txtMenu7;
    @ViewInject(R.id.txt_one)
    private TextView txtMenu1;
    @ViewInject(R.id.txt_two)
    private TextView txtMenu2;
    @ViewInject(R.id.txt_three)
    private TextView txtMenu3;
    @ViewInject(R.id.txt_four)
    private TextView txtMenu4;
    @ViewInject(R.id.txt_five)
    private TextView txtMenu5;

    /**
     * Divider above the option area; viewShow hides it and initMenuYC shows it again whenever
     * newsInfo is set.
     */
    @ViewInject(R.id.line)
    private TextView txtLine;
    /**
     * Mode from the "type" intent extra, 0 when absent. It decides the data source, the title,
     * which request a menu click makes and which bottom bar appears.
     */
    private int type;
    /**
     * Chain id for type 3, used by the preview request getData(String), the next-level and
     * next-item requests, and the label request.
     */
    private String newsChainId;

    @ViewInject(R.id.down_menu)
    private LinearLayout down_menu;
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    /**
     * Approve/reject bar holding btn_tg and btn_btg. Menu builds set it INVISIBLE, and without a
     * menu only type 1 shows it.
     */
    @ViewInject(R.id.rl_menu_sel)
    private RelativeLayout rlMenu;

    /**
     * Favorite/pin bar; only type 5 without a menu makes it visible.
     */
    @ViewInject(R.id.rl_menu_his)
    private LinearLayout rlHis;

    //消息适配器
    private NewsMsgAdapter newsMsgAdapter;
    /**
     * Backing list of the adapter. Rows are appended by addNewsMsgToView and addLoading, the
     * runnable removes trailing rows, and reshView replaces a row in place.
     */
    private List<NewsMsg> newsMsgList;

    /**
     * Item from the "obj" extra for types other than 3, 4 and 5; its id is sent as hisId by sp and
     * its newsId is the news loaded by getDanGeNews.
     */
    private NewsPopItem pop;

    /**
     * Latest load response; each successful load replaces it. Menu building, group prompts,
     * favorite, pin and share all read this current value, so a click acts on whatever newsInfo
     * holds at that moment.
     */
    private NewsInfo newsInfo;

    /**
     * Room info from getRoomEndTime. getLiveData reads its enterNums, so it must have been filled
     * by that call first.
     */
    private MineChatRoomInfo mineChatRoomInfo;

    /**
     * Start time of the latest request; removeLoadingView subtracts it from TIME to decide how
     * long to wait before the first message appears.
     */
    private long mTime;

    /**
     * Favorite and pin icons of the type 5 bar. Their image follows whether favoriteId and dingId
     * are set, and switches to a loading image while a toggle request runs.
     */
    @ViewInject(R.id.menu_xing)
    private ImageView imgXing;

    @ViewInject(R.id.menu_ding)
    private ImageView imgDing;

    /**
     * Pin group, shown in type 5 only when newsInfo.ding is "1".
     */
    @ViewInject(R.id.ll_ding)
    private LinearLayout llDng;

    /**
     * Title for type 5, taken from the "title" extra after removeAnyTypeStr.
     */
    private String title;

    /**
     * Main-thread handler used only to schedule the runnable below.
     */
    Handler handler = new Handler();

    /**
     * Moves one queued message from msgWD into the list per run and reschedules itself while
     * messages remain. Example: two queued text messages after an ordinary last row are shown one
     * now and one TIME ms later. initMenu fires when the second is taken.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            try {
                ToolsUtils.showLog("定时器", TIME + DateTimeUtil.getCurrentDateTimeMS());
                // Size is read once before any removal; size - 1 is the index of the current last
                // row that the checks below look at.
                int size = newsMsgList.size();
                if (msgWD != null && msgWD.size() > 0) {
                    NewsMsg m = msgWD.get(0);
                    NewsMsg n = null;
                    if (size > 0) {
                        n = newsMsgList.get(size - 1);
                    }
                    // n is null only when the list has no rows at all. Then a "loading" row is
                    // shown first, and the message is flagged with str4 "head".
                    if (n == null) {
                        n = new NewsMsg();
                        n.type = "loading";
                        n.isMe = false;
                        m.str4 = "head";
                        addNewsMsgToView(n);
                        // msgWD is untouched here, so the next run, 950 ms later, handles the same
                        // message with the new row as the last one.
                        handler.postDelayed(this, 950);
                    } else {
                        // A trailing row whose viewType() is 7 or 8 is removed instead of kept,
                        // and the message that replaces it is flagged str4 "head"; the shorter 950
                        // ms delay then follows.
                        if (n.viewType() == 8 || n.viewType() == 7) {
                            newsMsgList.remove(size - 1);
                            newsMsgAdapter.notifyItemRemoved(size - 1);
                            m.str4 = "head";
                        }
                        msgWD.remove(0);
                        // The menu is scheduled as soon as the last queued message is taken, so it
                        // is built TIME ms after that message appears.
                        if (msgWD.size() == 0) {
                            initMenu();
                        }
                        addNewsMsgToView(m);
                        // Example: removing a trailing viewType 7 row gives a 950 ms gap before
                        // the next run; any other last row gives 1900 ms.
                        handler.postDelayed(this, n.viewType() == 8 || n.viewType() == 7 ? 950 : TIME);
                    }
                } else {
                    // Reached once more after the queue empties, because the branch above still
                    // rescheduled itself. It removes a trailing viewType 7 or 8 row and schedules
                    // the menu. Otherwise it posts nothing, which ends the chain.
                    if (msgWD == null || msgWD.size() == 0) {
                        if (size > 0) {
                            NewsMsg n = newsMsgList.get(size - 1);
                            if (n.viewType() == 8 || n.viewType() == 7) {
                                newsMsgList.remove(size - 1);
                                newsMsgAdapter.notifyItemRemoved(size - 1);
                                initMenu();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Printing is the only handling: an exception ends this run without rescheduling,
                // so display stops until a later request calls removeLoadingView again.
                e.printStackTrace();
            }
        }
    };

    /**
     * Value compared with newsInfo.newTail. The getUninteresting() choice is offered only when
     * newTail equals "0", and initMenuYC forces newTail to "0" when newsChainId is blank.
     */
    private final String defaultValue = "0";

    /**
     * Order matters. init reads the intent and sets context and type, which initView and
     * everything after need. initData creates the adapter before getData adds rows. initGrid reads
     * the ids set in init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        init();
        initView();
        viewShow();
        initData();
        getData();
        initGrid();
    }

    @TargetApi(16)
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setGravity(Gravity.CENTER);
        if (type == 3 || type == 4) {
            txtTitle.setText("新闻预览");
        } else if (type == 5) {
            txtTitle.setText(title);
        } else {
            txtTitle.setText("新闻审批");
        }
        txtTitle.setTypeface(DemoCache.typeface);
        txtYl.setTypeface(DemoCache.typeface);
        if (type == 1) {
            txtYl.setBackground(null);
            txtYl.setVisibility(View.VISIBLE);
            txtYl.setText("不通过");
        } else {
            txtYl.setVisibility(View.INVISIBLE);
        }
        ivRight.setVisibility(View.GONE);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        //设置布局显示方向（垂直显示）
        linearLayoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
        listNews.setLayoutManager(linearLayoutManager);
        listNews.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * xUtils binds clicks of the annotated view ids to this method, and the switch dispatches by
     * R.id. Share, favorite and pin need newsInfo, which stays null until a load succeeds; without
     * it they only show an expired-news toast.
     */
    @Event(value = {2131690396, 2131689948, 2131689745, 2131690945, 2131689751, 2131690946, 2131689922, 2131690949, 2131690442}, type = View.OnClickListener.class)
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.txt_menu:
                sp(-1);
                break;
            case R.id.img_share://分享
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else {
                    getShareInfo(newsInfo.newsId, newsInfo.trackingSeq);
                }
                break;
            case R.id.menu_xing:
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else {
                    // A blank favoriteId after removeAnyTypeStr means not yet favorited, so the
                    // tap adds a favorite; otherwise it deletes that favorite by id. The pin case
                    // below uses dingId the same way.
                    String favoriteId = StringUtils.removeAnyTypeStr(newsInfo.favoriteId);
                    if ("".equals(favoriteId)) {//未收藏
                        xingNews();
                    } else {//已收藏
                        delXingNews(favoriteId);
                    }
                }
                break;
            // btn_tg approves with result 1; btn_btg and the title-bar txt_menu both reject with
            // -1.
            case R.id.btn_tg:
                sp(1);
                break;
            case R.id.btn_btg:
                sp(-1);
                break;
            case R.id.menu_ding:
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else {
                    String dingId = StringUtils.removeAnyTypeStr(newsInfo.dingId);
                    if ("".equals(dingId)) {//未顶
                        dingNews();
                    } else {//已顶
                        delDingNews(dingId);
                    }
                }
                break;
        }
    }

    /**
     * 审批
     *
     * @param result 1、通过 -1、不通过
     */
    private void sp(int result) {
        // Offline only shows a toast. Otherwise it shows the shared loading dialog and posts hisId
        // and result as a string, such as "-1". Code "000" returns RESULT_OK and closes the
        // screen. The dialog is dismissed in onFinished on every outcome.
        if (ToolsUtils.isConnectInternet(context)) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context);
            }
            mLoadingDialog.show();
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10019?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // pop.id is read without a check, so sp relies on init having stored a NewsPopItem,
            // which happens only for types other than 3, 4 and 5.
            map.put("hisId", pop.id);
            map.put("result", "" + result);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求审批新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求审批新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        // A code accepted by needLogin opens login with request code -1; Android
                        // delivers no result for a negative code, so nothing is retried
                        // afterwards.
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    /**
     * Loads the first content. Type 3 requests the chain preview. Every other type requests the
     * single news with no options, an empty levelId and trackingSeq, and no user bubble, since
     * addNewsMsgToView ignores null.
     */
    @Override
    protected void getData() {
        super.getData();
        mTime = System.currentTimeMillis();
        if (type != 3) {
            getDanGeNews(null, "", null, "", "");
        } else {
            getData(newsChainId);
        }
    }

    /**
     * Night-mode changes posted on EventBus are applied on the main thread; registration happens
     * in onCreate and ends in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    /**
     * Recolors the list, option area, bars and label strip; option texts stay white in both modes.
     * It calls into newsMsgAdapter, so it runs only after initData creates the adapter, and it
     * ends with notifyDataSetChanged so every row redraws in the new mode.
     */
    private void initNight() {
        if (isNight) {
            listNews.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rlMenu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            mFlowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            down_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            grid_lab.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            ivLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtYl.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu1.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu2.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu3.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu4.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu5.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu6.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu7.setTextColor(ContextCompat.getColor(context, R.color.white));
            newsMsgAdapter.setIsNight(true);
        } else {
            listNews.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rlMenu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            mFlowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            down_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            grid_lab.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtYl.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtMenu1.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu2.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu3.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu4.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu5.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu6.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtMenu7.setTextColor(ContextCompat.getColor(context, R.color.white));
            newsMsgAdapter.setIsNight(false);
        }
        newsMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Only RESULT_OK is handled. Request codes 0 and 1 come from showNormalDialog's login, so a
     * successful login repeats the failed single-news or chain load. 101 and 110 come back from
     * the gif and image viewers and mark the remembered row as downloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Repeats the failed single-news load with the trackingSeq and menu saved by
                    // showNormalDialog, but with no options, an empty levelId and no user bubble.
                    getDanGeNews(null, "", null, trackingSeq, menu);
                    break;
                case 1:
                    getData(newsChainId);
                    break;
                // getMyObject and imgPosition were set by lookGif (101) or lookImg (110) just
                // before the viewer opened; the row gets status 2 and downNum 100 and is refreshed
                // after the reshView delay.
                case 101:
                    getMyObject.isLocld = false;
                    getMyObject.downNum = 100;
                    getMyObject.status = 2;
                    reshView(imgPosition, getMyObject);
                    break;
                case 110:
                    getMyObject.isLocld = false;
                    getMyObject.downNum = 100;
                    getMyObject.status = 2;
                    reshView(imgPosition, getMyObject);
                    break;
            }
        }
    }

    /**
     * Must run first: it sets context and type, then reads the id source for that type.
     */
    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        if (type == 3) {
            newsChainId = intent.getStringExtra("obj");
        } else if (type == 4) {
            newsId = intent.getStringExtra("obj");
        } else if (type == 5) {
            title = StringUtils.removeAnyTypeStr(intent.getStringExtra("title"));
            newsId = intent.getStringExtra("obj");
            // Type 5 sets RESULT_OK right away, so the caller receives OK even if the user leaves
            // without doing anything.
            setResult(Activity.RESULT_OK);
        } else {
            // Any other type, including 0 when the extra is absent, expects a serialized
            // NewsPopItem in "obj".
            pop = (NewsPopItem) intent.getSerializableExtra("obj");
        }
    }

    /**
     * Creates the list and adapter before any request can add rows. Passes this activity as the
     * adapter's callback, then applies the current night mode to the new adapter.
     */
    @Override
    protected void initData() {
        super.initData();
        newsMsgList = new ArrayList<>();
        newsMsgAdapter = new NewsMsgAdapter(this, newsMsgList, this);
        listNews.setAdapter(newsMsgAdapter);
        initNight();
    }

    /**
     * sel is both the "sel" extra and the request code. With -1 the login screen starts without a
     * result callback; with 0 or 1, onActivityResult repeats the matching load.
     */
    private void loginAg(int sel) {
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", sel);
        startActivityForResult(intt, sel);
    }

    /**
     * Handles a non-"000" reply from the two load requests and returns early once the activity is
     * gone (isDestroyed needs API 17). It saves trackingSeq and menu for a retry. A login-required
     * code sends the user to login with sel as request code; otherwise the server message is
     * toasted.
     */
    @TargetApi(17)
    private void showNormalDialog(String msg, int sel, String errCode, String trackingSeq, String menu) {
        if (context == null || isDestroyed()) {
            return;
        }
        this.trackingSeq = trackingSeq;
        this.menu = menu;
        if (ToolsUtils.needLogin(errCode)) {
            ToolsUtils.showMsg(context, "登录失效，请重新登录！");
            loginAg(sel);
        } else {
            ToolsUtils.showMsg(context, msg);
        }
    }

    /**
     * Hides the approval bar, divider and option area. Each request calls it so the previous
     * options disappear while the next answer is pending; initMenuYC shows the right parts again
     * afterwards.
     */
    private void viewShow() {
        rlMenu.setVisibility(View.GONE);
        txtLine.setVisibility(View.GONE);
        mFlowLayout.setVisibility(View.GONE);
    }

    /**
     * Moves newsInfo.msg into the msgWD queue and marks the last queued entry isLast. Example:
     * queue [a] and msg [b, c] gives [a, b, c] with c.isLast true. With no new messages, only the
     * current tail, if any, is re-marked.
     */
    private void initMsg() {
        List<NewsMsg> msg = newsInfo.msg;
        if (msg == null || msg.size() == 0) {
            if (msgWD != null && msgWD.size() > 0) {
                msgWD.get(msgWD.size() - 1).isLast = true;
            }
        } else {
            if (msgWD.size() > 0 && msgWD.get(0).type == "add_async_loadding") {
                msgWD.addAll(1, msg);
            } else {
                msgWD.addAll(msg);
            }
            msgWD.get(msgWD.size() - 1).isLast = true;
        }
        String goupId = StringUtils.removeAnyTypeStr(newsInfo.group);
        String goupId2 = StringUtils.removeAnyTypeStr(newsInfo.group2);
        // The join prompt is queued only when group or group2 is non-blank and the news has no
        // menu. Both ids go into the message so clikGroup can pick the route, and it is marked
        // isLast as the new tail.
        if ((!"".equals(goupId) || !"".equals(goupId2)) && (newsInfo.menu == null || newsInfo.menu.size() == 0)) {
            NewsMsg newsMsg = new NewsMsg();
            newsMsg.type = "group";
            newsMsg.isMe = false;
            String m = StringUtils.removeAnyTypeStr(newsInfo.joinTip);
            if ("".equals(m)) {
                m = GROUP_MSG;
            }
            newsMsg.msg = m;
            newsMsg.groupId = goupId;
            newsMsg.groupId2 = goupId2;
            newsMsg.isLast = true;
            msgWD.add(newsMsg);
        }
    }

    /**
     * Opens the group details screen for a team id with "is" set to false; no result comes back to
     * this activity.
     */
    private void getMyEnterGroups(String tid) {
        Intent intent = new Intent(context, GroupDetailsInfoActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("is", false);
        startActivity(intent);
    }


    /**
     * Applies to join a team through the NIM TeamService with an empty message. Only failures give
     * feedback: codes 808 and 809 show their own string resources, and any other code is embedded
     * in a failure toast. Success and exceptions show nothing.
     */
    private void sqEnter(String tid) {
        NIMClient.getService(TeamService.class).applyJoinTeam(tid, "").setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {

            }

            @Override
            public void onFailed(int code) {
                if (code == 808) {
                    ToolsUtils.showMsg(context, R.string.team_apply_to_join_send_success);
                } else if (code == 809) {
                    ToolsUtils.showMsg(context, R.string.has_exist_in_team);
                } else {
                    ToolsUtils.showMsg(context, "申请加入失败，错误码{" + code + "}");
                }
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Appends an "add_async_loadding" row marked not last and scrolls to it, so the user sees that
     * a request is running.
     */
    private void addLoading() {
        NewsMsg n = new NewsMsg();
        n.type = "add_async_loadding";
        n.isMe = false;
        n.isLast = false;
        newsMsgList.add(n);
        // The index is count - 1 after the add, which is the new row: two rows before gives a
        // count of 3 and index 2.
        newsMsgAdapter.notifyItemInserted(newsMsgAdapter.getItemCount() == 0 ? 0 : newsMsgAdapter.getItemCount() - 1);
        listNews.scrollToPosition(newsMsgAdapter.getItemCount() == 0 ? 0 : newsMsgAdapter.getItemCount() - 1);
    }

    /**
     * Called from each load's onFinished and from the offline branches. It starts the display
     * runnable after whatever is left of TIME since mTime.
     */
    private void removeLoadingView() {
        long dreft = System.currentTimeMillis() - mTime;
        // Example: a request that took 500 ms waits 1900 - 500 = 1400 ms more; one that took 2500
        // ms gets a negative remainder and starts at once with delay 0.
        handler.postDelayed(runnable, TIME - dreft >= 0 ? TIME - dreft : 0);
        // With nothing queued, for example after an error, the menu is scheduled directly; the
        // runnable still runs once and drops a trailing viewType 7 or 8 row.
        if (msgWD == null || msgWD.size() == 0) {
            initMenu();
        }
    }

    /**
     * Appends one row stamped with the current time and flagged for the appear animation, then
     * scrolls to it; null is ignored, which lets loads pass no user bubble. Rows with viewType 4
     * start at status 2 and viewType 1 at status 3.
     */
    private void addNewsMsgToView(NewsMsg msg) {
        if (msg != null) {
            msg.time = DateTimeUtil.getCurrentDateTime();
            int tye = msg.viewType();
            if (tye == 4) {
                msg.status = 2;
            }
            if (tye == 1) {
                msg.status = 3;
            }
            msg.isNeedShowAnnim = true;
            newsMsgList.add(msg);
            newsMsgAdapter.notifyItemInserted(newsMsgAdapter.getItemCount() - 1);
            listNews.scrollToPosition(newsMsgAdapter.getItemCount() - 1);
        }
    }

    /**
     * Main-thread handler. what 0 scrolls to the last row and what 1 builds the menu. initMenu
     * posts 1 with a delay, and initMenuYC's background thread posts 0.
     */
    private Handler handlerDH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    listNews.scrollToPosition(newsMsgAdapter.getItemCount() - 1);
                    break;
                case 1:
                    initMenuYC();
                    break;
            }
        }
    };

    /**
     * Delays the menu by TIME ms after the last message was taken. Every call posts its own
     * message, so the menu can be built more than once; each build clears the option area first.
     */
    private void initMenu() {
        handlerDH.sendEmptyMessageDelayed(1, TIME);
    }

    /**
     * Builds the bottom controls from newsInfo; while newsInfo is null it only scrolls and shows
     * the label strip. Without a menu the bar depends on type: 3 may show the getUninteresting()
     * choice alone, 4 nothing, 5 the favorite/pin bar, and 1 the approval bar.
     */
    private void initMenuYC() {
        if (newsInfo != null) {
            // A news without a chain cannot move to a next item, yet newTail becomes "0" here, so
            // the getUninteresting() button is shown; its click then reports an invalid operation
            // because newsChainId is blank.
            if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                newsInfo.newTail = defaultValue;
            }
            txtLine.setVisibility(View.VISIBLE);
            final List<NewsMenu> menu = newsInfo.menu;
            // Menu sizes 1 to 10 have cases; a size above 10 matches none, so no options are added
            // and the area stays hidden apart from the divider.
            if (menu != null && menu.size() != 0) {
                int siz = menu.size();
                switch (siz) {
                    // A single entry is not shown by its own text. txtMenu1 shows getInteresting()
                    // but sends menu.get(0).levelId, and txtMenu2 holds the getUninteresting()
                    // choice. listMenus collects exactly the texts shown, which getDanGeNews sends
                    // as options.
                    case 1:
                        final List<String> listMenus = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu7.setVisibility(View.GONE);
                        txtMenu6.setVisibility(View.GONE);
                        txtMenu5.setVisibility(View.GONE);
                        txtMenu4.setVisibility(View.GONE);
                        txtMenu3.setVisibility(View.GONE);
                        txtMenu1.setText(newsInfo.getInteresting());
                        txtMenu2.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        // Views are re-added after removeAllViews, so the order of addView calls
                        // is the order on screen: image first, then the options, then the optional
                        // last choice.
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        listMenus.add(newsInfo.getInteresting());
                        // Example: newTail "0" in type 4 shows both buttons, and options holds two
                        // texts. newTail "1", or type 5, leaves only the getInteresting() button
                        // and a one-text options list.
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu2);
                            listMenus.add(newsInfo.getUninteresting());
                        }
                        // Listeners are reassigned on each build. menu and listMenus are captured
                        // final locals from this build, but newsInfo and type are fields read at
                        // click time, so a later response changes the newsId, trackingSeq and
                        // chain a click sends.
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = newsInfo.getInteresting();
                                // In chain mode a choice asks for the next level of the same
                                // chain, passing the tapped text as menu. In other modes it
                                // reloads the single news with the chosen levelId, the shown
                                // option texts and the tapped text.
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsInfo.getInteresting());
                                } else {
                                    getDanGeNews(listMenus, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        // Moves to the next item of the chain with sort = newsSort + 1, for
                        // example 2 becomes 3. A blank chain id gives an invalid-operation toast,
                        // and getNextNews itself also refuses unless type is 3.
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        break;
                    // Two entries show their own texts on txtMenu1 and txtMenu2, with txtMenu3 as
                    // the getUninteresting() choice. The following cases repeat this pattern,
                    // moving the last choice one view further for each extra entry.
                    case 2:
                        final List<String> listMenus2 = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu7.setVisibility(View.GONE);
                        txtMenu6.setVisibility(View.GONE);
                        txtMenu5.setVisibility(View.GONE);
                        txtMenu4.setVisibility(View.GONE);
                        txtMenu1.setText(menu.get(0).getText());
                        txtMenu2.setText(menu.get(1).getText());
                        txtMenu3.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        txtMenu3.setVisibility(View.VISIBLE);
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        mFlowLayout.addView(txtMenu2);
                        listMenus2.add(menu.get(0).getText());
                        listMenus2.add(menu.get(1).getText());
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu3);
                            listMenus2.add(newsInfo.getUninteresting());
                        }
                        txtMenu3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(0).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, menu.get(0).getText());
                                } else {
                                    getDanGeNews(listMenus2, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(1).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, menu.get(1).getText());
                                } else {
                                    getDanGeNews(listMenus2, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        break;
                    // Three entries on txtMenu1 to txtMenu3, with txtMenu4 as the
                    // getUninteresting() choice; only txtMenu5 to txtMenu7 are hidden.
                    case 3:
                        final List<String> listMenus3 = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu7.setVisibility(View.GONE);
                        txtMenu6.setVisibility(View.GONE);
                        txtMenu5.setVisibility(View.GONE);
                        txtMenu1.setText(menu.get(0).getText());
                        txtMenu2.setText(menu.get(1).getText());
                        txtMenu3.setText(menu.get(2).getText());
                        txtMenu4.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        txtMenu3.setVisibility(View.VISIBLE);
                        txtMenu4.setVisibility(View.VISIBLE);
                        mFlowLayout.removeView(txtMenu5);
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        mFlowLayout.addView(txtMenu2);
                        mFlowLayout.addView(txtMenu3);
                        listMenus3.add(menu.get(0).getText());
                        listMenus3.add(menu.get(1).getText());
                        listMenus3.add(menu.get(2).getText());
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu4);
                            listMenus3.add(newsInfo.getUninteresting());
                        }
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(0).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, menu.get(0).getText());
                                } else {
                                    getDanGeNews(listMenus3, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(1).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, menu.get(1).getText());
                                } else {
                                    getDanGeNews(listMenus3, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(2).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, menu.get(2).getText());
                                } else {
                                    getDanGeNews(listMenus3, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        break;
                    // Four entries on txtMenu1 to txtMenu4 and the getUninteresting() choice on
                    // txtMenu5; txtMenu6 and txtMenu7 are hidden.
                    case 4:
                        final List<String> listMenus4 = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu7.setVisibility(View.GONE);
                        txtMenu6.setVisibility(View.GONE);
                        txtMenu1.setText(menu.get(0).getText());
                        txtMenu2.setText(menu.get(1).getText());
                        txtMenu3.setText(menu.get(2).getText());
                        txtMenu4.setText(menu.get(3).getText());
                        txtMenu5.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        txtMenu3.setVisibility(View.VISIBLE);
                        txtMenu4.setVisibility(View.VISIBLE);
                        txtMenu5.setVisibility(View.VISIBLE);
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        mFlowLayout.addView(txtMenu2);
                        mFlowLayout.addView(txtMenu3);
                        mFlowLayout.addView(txtMenu4);
                        listMenus4.add(menu.get(0).getText());
                        listMenus4.add(menu.get(1).getText());
                        listMenus4.add(menu.get(2).getText());
                        listMenus4.add(menu.get(3).getText());
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu5);
                            listMenus4.add(newsInfo.getUninteresting());
                        }
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(0).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, menu.get(0).getText());
                                } else {
                                    getDanGeNews(listMenus4, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }

                            }
                        });
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(1).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, menu.get(1).getText());
                                } else {
                                    getDanGeNews(listMenus4, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(2).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, menu.get(2).getText());
                                } else {
                                    getDanGeNews(listMenus4, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(3).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, menu.get(3).getText());
                                } else {
                                    getDanGeNews(listMenus4, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        break;
                    // Five entries fill txtMenu1 to txtMenu5, leaving txtMenu6 for the
                    // getUninteresting() choice; only txtMenu7 is hidden.
                    case 5:
                        final List<String> listMenus5 = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu7.setVisibility(View.GONE);
                        txtMenu1.setText(menu.get(0).getText());
                        txtMenu2.setText(menu.get(1).getText());
                        txtMenu3.setText(menu.get(2).getText());
                        txtMenu4.setText(menu.get(3).getText());
                        txtMenu5.setText(menu.get(4).getText());
                        txtMenu6.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        txtMenu3.setVisibility(View.VISIBLE);
                        txtMenu4.setVisibility(View.VISIBLE);
                        txtMenu5.setVisibility(View.VISIBLE);
                        txtMenu6.setVisibility(View.VISIBLE);
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        mFlowLayout.addView(txtMenu2);
                        mFlowLayout.addView(txtMenu3);
                        mFlowLayout.addView(txtMenu4);
                        mFlowLayout.addView(txtMenu5);
                        listMenus5.add(menu.get(0).getText());
                        listMenus5.add(menu.get(1).getText());
                        listMenus5.add(menu.get(2).getText());
                        listMenus5.add(menu.get(3).getText());
                        listMenus5.add(menu.get(4).getText());
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu6);
                            listMenus5.add(newsInfo.getUninteresting());
                        }
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(0).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, menu.get(0).getText());
                                } else {
                                    getDanGeNews(listMenus5, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(1).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, menu.get(1).getText());
                                } else {
                                    getDanGeNews(listMenus5, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(2).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, menu.get(2).getText());
                                } else {
                                    getDanGeNews(listMenus5, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(3).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, menu.get(3).getText());
                                } else {
                                    getDanGeNews(listMenus5, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(4).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(4).levelId, newsMsg, newsInfo.trackingSeq, menu.get(4).getText());
                                } else {
                                    getDanGeNews(listMenus5, menu.get(4).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        break;
                    // Sizes 6 to 10 share one layout: only menu.get(0) to menu.get(5) are shown
                    // and sent as options, and txtMenu7 holds the getUninteresting() choice. For a
                    // size of 8, the entries at indexes 6 and 7 are never offered.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        final List<String> listMenus6 = new ArrayList<>();
                        rlMenu.setVisibility(View.INVISIBLE);
                        mFlowLayout.setVisibility(View.VISIBLE);
                        mFlowLayout.removeAllViews();
                        txtMenu1.setText(menu.get(0).getText());
                        txtMenu2.setText(menu.get(1).getText());
                        txtMenu3.setText(menu.get(2).getText());
                        txtMenu4.setText(menu.get(3).getText());
                        txtMenu5.setText(menu.get(4).getText());
                        txtMenu6.setText(menu.get(5).getText());
                        txtMenu7.setText(newsInfo.getUninteresting());
                        txtMenu1.setVisibility(View.VISIBLE);
                        txtMenu2.setVisibility(View.VISIBLE);
                        txtMenu3.setVisibility(View.VISIBLE);
                        txtMenu4.setVisibility(View.VISIBLE);
                        txtMenu5.setVisibility(View.VISIBLE);
                        txtMenu6.setVisibility(View.VISIBLE);
                        txtMenu7.setVisibility(View.VISIBLE);
                        mFlowLayout.addView(imgL);
                        mFlowLayout.addView(txtMenu1);
                        mFlowLayout.addView(txtMenu2);
                        mFlowLayout.addView(txtMenu3);
                        mFlowLayout.addView(txtMenu4);
                        mFlowLayout.addView(txtMenu5);
                        mFlowLayout.addView(txtMenu6);
                        listMenus6.add(menu.get(0).getText());
                        listMenus6.add(menu.get(1).getText());
                        listMenus6.add(menu.get(2).getText());
                        listMenus6.add(menu.get(3).getText());
                        listMenus6.add(menu.get(4).getText());
                        listMenus6.add(menu.get(5).getText());
                        if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail)) && type != 5) {
                            mFlowLayout.addView(txtMenu7);
                            listMenus6.add(newsInfo.getUninteresting());
                        }
                        txtMenu1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(0).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, menu.get(0).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(0).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }

                            }
                        });
                        txtMenu2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(1).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, menu.get(1).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(1).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(2).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, menu.get(2).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(2).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(3).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, menu.get(3).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(3).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(4).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(4).levelId, newsMsg, newsInfo.trackingSeq, menu.get(4).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(4).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewsMsg newsMsg = new NewsMsg();
                                newsMsg.type = "txt";
                                newsMsg.isMe = true;
                                newsMsg.msg = menu.get(5).getText();
                                if (type == 3) {
                                    getNextCengJi(newsInfo.newsChainId, newsInfo.newsId, menu.get(5).levelId, newsMsg, newsInfo.trackingSeq, menu.get(5).getText());
                                } else {
                                    getDanGeNews(listMenus6, menu.get(5).levelId, newsMsg, newsInfo.trackingSeq, newsMsg.msg);
                                }
                            }
                        });
                        txtMenu7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.newsChainId))) {
                                    ToolsUtils.showMsg(context, "无效操作！");
                                } else {
                                    NewsMsg newsMsg = new NewsMsg();
                                    newsMsg.type = "txt";
                                    newsMsg.isMe = true;
                                    newsMsg.msg = newsInfo.getUninteresting();
                                    int sort = newsInfo.newsSort + 1;
                                    getNextNews(newsInfo.newsChainId, sort, newsMsg);
                                }
                            }
                        });
                        break;
                }
            } else if (type == 3) {
                // Chain mode without a menu. If newTail is "0", the only button is the
                // getUninteresting() choice, which asks for sort newsSort + 1 without the
                // blank-chain check the menu cases make. Otherwise the option area stays hidden.
                rlHis.setVisibility(View.GONE);
                rlMenu.setVisibility(View.GONE);
                if (defaultValue.equals(StringUtils.removeAnyTypeStr(newsInfo.newTail))) {
                    mFlowLayout.setVisibility(View.VISIBLE);
                    mFlowLayout.removeAllViews();
                    txtMenu5.setVisibility(View.GONE);
                    txtMenu4.setVisibility(View.GONE);
                    txtMenu3.setVisibility(View.GONE);
                    txtMenu2.setVisibility(View.GONE);
                    txtMenu1.setText(newsInfo.getUninteresting());
                    txtMenu1.setVisibility(View.VISIBLE);
                    mFlowLayout.addView(imgL);
                    mFlowLayout.addView(txtMenu1);
                    txtMenu1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsMsg newsMsg = new NewsMsg();
                            newsMsg.type = "txt";
                            newsMsg.isMe = true;
                            newsMsg.msg = newsInfo.getUninteresting();
                            int sort = newsInfo.newsSort + 1;
                            getNextNews(newsInfo.newsChainId, sort, newsMsg);
                        }
                    });
                } else {
                    mFlowLayout.setVisibility(View.GONE);
                }
            } else if (type == 4) {
                // Single-news preview without a menu shows no bottom controls at all.
                mFlowLayout.setVisibility(View.GONE);
                rlMenu.setVisibility(View.GONE);
                rlHis.setVisibility(View.GONE);
            } else if (type == 5) {
                // Non-blank favoriteId and dingId pick the filled icons, and the pin group appears
                // only when ding is "1". The taps themselves are handled in onViewClick.
                mFlowLayout.setVisibility(View.GONE);
                rlMenu.setVisibility(View.GONE);
                rlHis.setVisibility(View.VISIBLE);
                String favoriteId = StringUtils.removeAnyTypeStr(newsInfo.favoriteId);
                if (!"".equals(favoriteId)) {
                    imgXing.setImageResource(R.drawable.icon_geted);
                } else {
                    imgXing.setImageResource(R.drawable.icon_unget);
                }
                if ("1".equals(StringUtils.removeAnyTypeStr(newsInfo.ding))) {
                    llDng.setVisibility(View.VISIBLE);
                    String dingId = StringUtils.removeAnyTypeStr(newsInfo.dingId);
                    if (!"".equals(dingId)) {
                        imgDing.setImageResource(R.drawable.news_menu_ding);
                    } else {
                        imgDing.setImageResource(R.drawable.news_menu_ding_not);
                    }
                } else {
                    llDng.setVisibility(View.GONE);
                }
            } else {
                // Remaining modes: the approve/reject bar appears only for type 1; other types get
                // no bottom controls.
                rlHis.setVisibility(View.GONE);
                mFlowLayout.setVisibility(View.GONE);
                if (type == 1) {
                    rlMenu.setVisibility(View.VISIBLE);
                } else {
                    rlMenu.setVisibility(View.GONE);
                }
            }
            // Both calls ask the flow layout to redraw with the children it just received.
            mFlowLayout.invalidate();
            mFlowLayout.postInvalidate();
        }
        // Scrolls to the last row now, and again 500 ms later on the main thread through handlerDH
        // what 0.
        listNews.scrollToPosition(newsMsgAdapter.getItemCount() - 1);
        // The worker thread only sleeps and posts; it never touches views itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handlerDH.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The label strip becomes visible on every menu build, including when newsInfo is still
        // null.
        grid_lab.setVisibility(View.VISIBLE);
    }

    /**
     * Only chain mode, type 3, may move to another item; other types get an invalid-operation
     * toast and no bubble. Otherwise it shows the user's choice, hides the options, restarts
     * mTime, adds the loading row, and posts newsChainId with sort as a string.
     */
    private void getNextNews(String newsChainId, int sort, NewsMsg newsMsg) {
        if (type != 3) {
            ToolsUtils.showMsg(context, "无效操作！");
        } else {
            addNewsMsgToView(newsMsg);
            viewShow();
            mTime = System.currentTimeMillis();
            addLoading();
            if (ToolsUtils.isConnectInternet(context)) {
                RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10003?ver=1.0");
                BaseTo base = new BaseTo(context);
                HttpTo to = new HttpTo();
                base.uid = mSharedPreferences.getString("UID", "");
                base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
                to.base = base;
                Map<String, Object> map = new HashMap<>();
                map.put("newsChainId", newsChainId);
                map.put("sort", "" + sort);
                to.params = map;
                String toJson = JSONObject.toJSONString(to);
                params.setBodyContent(toJson);
                ToolsUtils.showLog("请求获取下一条新闻参数", ">>" + JSONObject.toJSONString(map));
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToolsUtils.showLog("请求下一条新闻返回", ">>" + result);
                        JSONObject jsonObjec = JSONObject.parseObject(result);
                        JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                        if ("000".equals(jsonStatus.getString("code"))) {
                            // On "000" the whole params object becomes the new newsInfo and its
                            // messages are queued. Any other code only toasts the server message.
                            // removeLoadingView runs in onFinished either way.
                            NewsInfo newNews = JSONObject.parseObject(jsonObjec.getString("params"), NewsInfo.class);
                            newsInfo = newNews;
                            viewShow();
                            initMsg();
                        } else {
                            ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                            // Login is opened with -1, so no result returns and this request is
                            // not repeated.
                            if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                                loginAg(-1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToolsUtils.showMsg(context, R.string.err_data);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        removeLoadingView();
                    }
                });
            } else {
                removeLoadingView();
                ToolsUtils.showMsg(context, R.string.err_network);
            }
        }
    }

    /**
     * Loads one news, or one of its levels, by newsId. Types 1 and 2 need the NewsPopItem; without
     * it only an error toast shows and no loading row is added. It follows the same bubble,
     * loading-row and onFinished sequence as the other loads.
     */
    private void getDanGeNews(final List<String> menus, String levelId, NewsMsg newsMsg, String trackingSeq, String menu) {
        if ((type == 1 || type == 2) && (pop == null)) {
            ToolsUtils.showMsg(context, "新闻错误！");
        } else {
            addNewsMsgToView(newsMsg);
            viewShow();
            mTime = System.currentTimeMillis();
            addLoading();
            if (ToolsUtils.isConnectInternet(context)) {
                RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10016?ver=1.0");
                BaseTo base = new BaseTo(context);
                HttpTo to = new HttpTo();
                base.uid = mSharedPreferences.getString("UID", "");
                base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
                to.base = base;
                Map<String, Object> map = new HashMap<>();
                // Types 4 and 5 use the newsId field; every other type reads pop.newsId.
                if (type == 4 || type == 5) {
                    map.put("newsId", newsId);
                } else {
                    map.put("newsId", pop.newsId);
                }
                map.put("levelId", levelId);
                map.put("trackingSeq", trackingSeq);
                map.put("menu", menu);
                // options is sent as a JSON array string of the shown texts, for example
                // ["A","B"], and omitted for a null or empty list.
                if (menus != null && menus.size() > 0) {
                    map.put("options", JSONObject.toJSONString(menus));
                }
                to.params = map;
                String toJson = JSONObject.toJSONString(to);
                params.setBodyContent(toJson);
                ToolsUtils.showLog("请求获取单个新闻参数", ">>" + JSONObject.toJSONString(map));
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToolsUtils.showLog("请求获取单个新闻返回", ">>" + result);
                        JSONObject jsonObjec = JSONObject.parseObject(result);
                        JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                        if ("000".equals(jsonStatus.getString("code"))) {
                            NewsInfo newNews = JSONObject.parseObject(jsonObjec.getString("params"), NewsInfo.class);
                            newsInfo = newNews;
                            viewShow();
                            initMsg();
                        } else {
                            // Server errors go to showNormalDialog with request code 0 and this
                            // call's own trackingSeq and menu, so a successful login repeats it.
                            showNormalDialog(jsonStatus.getString("msg"), 0, jsonStatus.getString("code"), trackingSeq, menu);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToolsUtils.showMsg(context, R.string.err_data);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        removeLoadingView();
                    }
                });
            } else {
                removeLoadingView();
                ToolsUtils.showMsg(context, R.string.err_network);
            }
        }
    }

    /**
     * Loads a chain preview by newisid with the same loading sequence but no user bubble. On
     * "000", newsInfo is replaced and its messages are queued. Other codes go to showNormalDialog
     * with request code 1, so a successful login reloads the chain from newsChainId.
     */
    private void getData(String newisid) {
        viewShow();
        mTime = System.currentTimeMillis();
        addLoading();
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10001?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("newsChainId", newisid);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取新闻预览参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求获取新闻预览返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        viewShow();
                        NewsInfo newNews = JSONObject.parseObject(jsonObjec.getString("params"), NewsInfo.class);
                        newsInfo = newNews;
                        initMsg();
                    } else {
                        // Empty trackingSeq and menu are saved, since the retry for code 1 does
                        // not use them.
                        showNormalDialog(jsonStatus.getString("msg"), 1, jsonStatus.getString("code"), "", "");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    removeLoadingView();
                }
            });
        } else {
            removeLoadingView();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * Asks for the next level inside a chain, sending chain id, news id, level id, tracking
     * sequence and the tapped text. It shows the bubble and loading row first, like the other
     * loads.
     */
    private void getNextCengJi(String newsChainId, String newsId, String levelId, NewsMsg newsMsg, String trackingSeq, String menu) {
        addNewsMsgToView(newsMsg);
        viewShow();
        mTime = System.currentTimeMillis();
        addLoading();
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10002?ver=1.1");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("newsChainId", newsChainId);
            map.put("newsId", newsId);
            map.put("levelId", levelId);
            map.put("trackingSeq", trackingSeq);
            map.put("menu", menu);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取下一层级新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求下一层级新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        // newsSort, newTail, joinTip, group and ding are taken from the previous
                        // newsInfo and newsId from the argument, not from this response. With no
                        // previous newsInfo they fall back to 0, null and empty strings. group2
                        // and all other fields come from the new response.
                        int newsSort = 0;
                        String newTail = null;
                        String joinTip = "";
                        String group = "";
                        String ding = "";

                        if (newsInfo != null) {
                            newsSort = newsInfo.newsSort;
                            newTail = newsInfo.newTail;
                            joinTip = newsInfo.joinTip;
                            group = newsInfo.group;
                            ding = newsInfo.ding;
                        }
                        NewsInfo newNews = JSONObject.parseObject(jsonObjec.getString("params"), NewsInfo.class);
                        newsInfo = newNews;
                        newsInfo.newsSort = newsSort;
                        newsInfo.newTail = newTail;
                        newsInfo.newsId = newsId;
                        newsInfo.joinTip = joinTip;
                        newsInfo.group = group;
                        newsInfo.ding = ding;
                        initMsg();
                        viewShow();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    removeLoadingView();
                }
            });
        } else {
            removeLoadingView();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * Called by the adapter when a join message is tapped. A non-blank groupId2 takes priority and
     * opens the team details screen; otherwise groupId is looked up through getRoomEndTime. Both
     * blank gives a missing-group toast; offline gives only a network toast.
     */
    @Override
    public void clikGroup(NewsMsg info) {
        if (info == null) {
            ToolsUtils.showMsg(context, "新闻失效！");
        } else {
            String teamId = StringUtils.removeAnyTypeStr(info.groupId2);
            String groupId = StringUtils.removeAnyTypeStr(info.groupId);
            if ("".equals(groupId) && "".equals(teamId)) {
                ToolsUtils.showMsg(context, "聊天群组不存在！");
            } else {
                if (ToolsUtils.isConnectInternet(context)) {
                    if ("".equals(teamId)) {//我们自己的聊天群组
                        getRoomEndTime(groupId);
                    } else {//网易云聊天群组
                        getMyEnterGroups(teamId);
                    }
                } else {
                    ToolsUtils.showMsg(context, R.string.err_network);
                }
            }
        }
    }

    /**
     * Adds a favorite for newsInfo.newsId with type "1" and its trackingSeq, showing a loading
     * icon first. On "000", the returned favoriteId is kept in memory and the local row, so the
     * next tap deletes it. A server or network error restores the not-favorited icon.
     */
    private void xingNews() {
        if (ToolsUtils.isConnectInternet(context)) {
            imgXing.setImageResource(R.drawable.sc_loading);
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10012");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("target", newsInfo.newsId);
            map.put("type", "1");
            map.put("trackingSeq", newsInfo.trackingSeq);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求收藏新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("收藏新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsInfo.favoriteId = jsonObjec.getJSONObject("params").getString("favoriteId");
                        imgXing.setImageResource(R.drawable.icon_geted);
                        try {
                            // Without a local database only the in-memory newsInfo changes. A
                            // DbException is printed and the new icon stays.
                            if (DemoCache.db != null) {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", newsInfo.newsId), new KeyValue("favoriteId", newsInfo.favoriteId));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        imgXing.setImageResource(R.drawable.icon_unget);
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    imgXing.setImageResource(R.drawable.icon_unget);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }

    /**
     * Reverse of xingNews: deletes by favoriteId. Success clears favoriteId in memory and in the
     * local row, so the next tap adds again; any failure restores the favorited icon.
     */
    private void delXingNews(String favoriteId) {
        if (ToolsUtils.isConnectInternet(context)) {
            imgXing.setImageResource(R.drawable.sc_loading);
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10014");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("favoriteId", favoriteId);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求删除收藏新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("删除收藏新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsInfo.favoriteId = "";
                        imgXing.setImageResource(R.drawable.icon_unget);
                        try {
                            if (DemoCache.db != null) {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", newsInfo.newsId), new KeyValue("favoriteId", newsInfo.favoriteId));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imgXing.setImageResource(R.drawable.icon_geted);
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    imgXing.setImageResource(R.drawable.icon_geted);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }


    /**
     * Pins newsInfo.newsId. Success stores the returned dingId in memory and in the local NewsInfo
     * row and shows the pinned icon; a server or network error restores the unpinned icon.
     */
    private void dingNews() {
        if (ToolsUtils.isConnectInternet(context)) {
            imgDing.setImageResource(R.drawable.ding_loading);
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10007?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("newsId", newsInfo.newsId);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求钉新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("钉新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsInfo.dingId = jsonObjec.getJSONObject("params").getString("dingId");
                        imgDing.setImageResource(R.drawable.news_menu_ding);
                        try {
                            if (DemoCache.db != null) {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", newsInfo.newsId), new KeyValue("dingId", newsInfo.dingId));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imgDing.setImageResource(R.drawable.news_menu_ding_not);
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    imgDing.setImageResource(R.drawable.news_menu_ding_not);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }


    /**
     * Removes a pin by dingId. Success clears dingId in memory and in the local row; any failure
     * puts the pinned icon back.
     */
    private void delDingNews(String dingId) {
        if (ToolsUtils.isConnectInternet(context)) {
            imgDing.setImageResource(R.drawable.ding_loading);
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10009?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("dingId", dingId);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求删除钉新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("删除钉新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsInfo.dingId = "";
                        imgDing.setImageResource(R.drawable.news_menu_ding_not);
                        try {
                            if (DemoCache.db != null) {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", newsInfo.newsId), new KeyValue("dingId", newsInfo.dingId));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imgDing.setImageResource(R.drawable.news_menu_ding);
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    imgDing.setImageResource(R.drawable.news_menu_ding);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }

    /**
     * Looks up a room on the app server and picks the destination. Status 1 rooms of type 1 must
     * still be before validityDate and then go through getLiveData; other types open the chat room
     * with enterNums. Expired rooms, or status other than 1, delete local group rows and toast.
     */
    private void getRoomEndTime(final String roomId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingView(context);
        }
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://test.newsapp.example/app/user/10014?ver=1.1");
        BaseTo base = new BaseTo(context);
        HttpTo to = new HttpTo();
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求获取我们服务器聊天室信息参数", ">>" + JSONObject.toJSONString(map));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("请求获取我们服务器聊天室信息返回", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                if ("000".equals(jsonStatus.getString("code"))) {
                    JSONObject jsonObject = jsonObjec.getJSONObject("params");
                    mineChatRoomInfo = JSONObject.parseObject(jsonObject.getString("chatRoom"), MineChatRoomInfo.class);
                    if (mineChatRoomInfo != null) {
                        if (mineChatRoomInfo.status == 1) {
                            if (mineChatRoomInfo.type == 1) {
                                // validityDate is compared with the clock in milliseconds.
                                // Example: a date 60000 ms ahead gives delTime 60000 and
                                // continues; a past date gives a negative value and removes the
                                // group.
                                long delTime = mineChatRoomInfo.validityDate - System.currentTimeMillis();
                                if (delTime <= 0) {
                                    delGroupByRoomId(roomId);
                                    Toast.makeText(context, "Oops^闪聊到期了", Toast.LENGTH_SHORT).show();
                                } else {
                                    getLiveData(roomId);
                                    // The shared player is stopped and set to null before leaving,
                                    // so playSound creates a new one next time.
                                    if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                                        MainApplication.audioPlayer.stop();
                                        MainApplication.audioPlayer = null;
                                    }
                                }
                            } else {
                                ChatRoomActivity.start(context, roomId, mineChatRoomInfo.enterNums);
                                if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                                    MainApplication.audioPlayer.stop();
                                    MainApplication.audioPlayer = null;
                                }
                            }
                        } else {
                            delGroupByRoomId(roomId);
                            Toast.makeText(context, "Oops^闪聊到期了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "无法获取聊天室信息！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "无法获取聊天室信息！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Channel from the last live-info response; getLiveData reads it right after parsing.
     */
    private Channel channel = null;

    /**
     * Uses mineChatRoomInfo from getRoomEndTime, so it must follow that call. No channel, or a
     * channel without HLS, HTTP and RTMP pull URLs, opens the plain chat room. Otherwise the URLs
     * go to DemoCache and the live room opens as audience with the RTMP URL.
     */
    private void getLiveData(final String roomId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingView(context);
        }
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://test.newsapp.example/app/live/10002?ver=1.0");
        BaseTo base = new BaseTo(context);
        HttpTo to = new HttpTo();
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求获取我们直播信息信息参数", ">>" + JSONObject.toJSONString(map));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("请求获取我们直播信息返回", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                if ("000".equals(jsonStatus.getString("code"))) {
                    JSONObject jsonObject = jsonObjec.getJSONObject("params");
                    channel = JSONObject.parseObject(jsonObject.getString("channel"), Channel.class);
                    // 没有直播频道或拉流地址时进入普通聊天室
                    if (StringUtils.isNullOrEmpty(jsonObject.getString("channel"))
                            || (StringUtils.isNullOrEmpty(channel.getHlsPullUrl())
                            && StringUtils.isNullOrEmpty(channel.getHttpPullUrl())
                            && StringUtils.isNullOrEmpty(channel.getRtmpPullUrl()))) {
                        ChatRoomActivity.start(context, roomId, mineChatRoomInfo.enterNums);
                    } else {
                        RoomInfoEntity roomInfoEntity = new RoomInfoEntity();
                        roomInfoEntity.setHlsPullUrl(channel.getHlsPullUrl());
                        roomInfoEntity.setHttpPullUrl(channel.getHttpPullUrl());
                        roomInfoEntity.setRtmpPullUrl(channel.getRtmpPullUrl());
                        // roomId must be a decimal integer here, because Integer.parseInt throws
                        // NumberFormatException on anything else.
                        roomInfoEntity.setRoomid(Integer.parseInt(roomId));
                        DemoCache.setRoomInfoEntity(roomInfoEntity);
                        LiveRoomActivity.startAudience(context, roomId, channel.getRtmpPullUrl(), channel.getShareUrl(), true, channel.getName(), channel.getCoverUrl());
                    }
                } else {
                    ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "无法获取直播聊天室信息！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Deletes every local GroupInfo row with this roomId; without a database it does nothing, and
     * a DbException is only printed.
     */
    private void delGroupByRoomId(String roomId) {
        try {
            if (DemoCache.db != null) {
                DemoCache.db.delete(GroupInfo.class, WhereBuilder.b("roomId", "=", roomId));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole list on the main thread. reshSLT and reshView post to it with a 1050 ms
     * delay, and each posted message triggers its own full refresh.
     */
    private Handler getHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            newsMsgAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Schedules a full refresh once a thumbnail is on disk; skipped while the adapter does not
     * exist yet.
     */
    private void reshSLT() {
        if (newsMsgAdapter != null) {
            getHandler.sendEmptyMessageDelayed(0, 1050);
        }
    }

    /**
     * Puts info at p_index in place of the current row and schedules a full refresh. An index at
     * or past the end of the list changes nothing but still schedules the refresh.
     */
    private void reshView(int p_index, NewsMsg info) {
        if (newsMsgList != null && newsMsgList.size() > p_index) {
            newsMsgList.remove(p_index);
            newsMsgList.add(p_index, info);
        }
        if (newsMsgAdapter != null) {
            getHandler.sendEmptyMessageDelayed(0, 1050);
        }
    }

    /**
     * Resolves both paths to canonical form, which removes . and .. segments and follows symbolic
     * links. A file counts only if it then lies under FileConfig.file_path; any IOException counts
     * as outside.
     */
    private boolean isInFileDir(String filePath) {
        try {
            String base = new File(FileConfig.file_path).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps a sibling folder with a longer name out: with base
            // /a/files, /a/files2/x fails and /a/files/x passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a row's thumbnail into FileConfig.file_path; a name resolving outside that folder
     * is dropped without a message. An existing file only triggers a refresh. When offline,
     * nothing happens.
     */
    @Override
    public void downloadFileSLT(final int position, final NewsMsg info) {
        String url = info.thumbnailUrl;
        // The name is getFileNameOfSLT() + ".xw" + fileType; for example t1 and jpg give t1.xwjpg.
        final String fileName = info.getFileNameOfSLT() + ".xw" + info.fileType;
        final String filePath = FileConfig.file_path + fileName;
        if (!isInFileDir(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file != null && file.exists()) {
            reshSLT();
        } else {
            if (ToolsUtils.isConnectInternet(context)) {
                OkHttpUtils.get().url(url).build().execute(new FileCallBack(FileConfig.file_path, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        ToolsUtils.showLog("缩略图文件下载中", id + ":" + progress);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        return super.validateReponse(response, id);
                    }

                    // A partial file is deleted on failure so the exists() check above does not
                    // later treat it as present.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToolsUtils.showLog("缩略图文件下载", "失败");
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        ToolsUtils.showLog("文件下载", "成功");
                        reshSLT();
                    }
                });
            }
        }
    }

    /**
     * Downloads a row's media and tracks it in the row: status 1 while loading, 2 when present, -1
     * on failure, with downNum as a percent. A name outside FileConfig.file_path marks failure at
     * once, and an existing file is reused without network.
     */
    @Override
    public void downloadFile(final int position, final NewsMsg info, final NewsMsgAdapter.BaseViewHolder holder, final boolean isOpen) {
        String url = info.url;
        String fileName;
        // An fileType containing mp3 keeps a plain extension, for example abc.mp3; other types get
        // ".xw" before it, for example abc.xwjpg.
        if (info.fileType.contains("mp3")) {
            fileName = info.getFileName() + "." + info.fileType;
        } else {
            fileName = info.getFileName() + ".xw" + info.fileType;
        }
        final String filePath = FileConfig.file_path + fileName;
        if (!isInFileDir(filePath)) {
            info.status = -1;
            info.downNum = 0;
            reshView(position, info);
            return;
        }
        File file = new File(filePath);
        // Already on disk: status 2 and downNum 100, with bitmap and gifDrawable cleared whenever
        // the file is marked present.
        if (file != null && file.exists()) {
            info.isLocld = false;
            info.downNum = 100;
            info.status = 2;
            info.bitmap = null;
            info.gifDrawable = null;
            reshView(position, info);
        } else {
            // Online: the row is refreshed as loading with 0 before the request starts, so the
            // progress state appears immediately.
            if (ToolsUtils.isConnectInternet(context)) {
                info.isLocld = false;
                info.status = 1;
                info.downNum = 0;
                reshView(position, info);
                OkHttpUtils.get().url(url).build().execute(new FileCallBack(FileConfig.file_path, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        ToolsUtils.showLog("文件下载中", id + ":" + progress);
                        // The callback reports a fraction, so 0.37 becomes 37. No refresh is
                        // posted here, so the number shows with the next refresh of the list.
                        int jd = (int) (100 * progress);
                        info.downNum = jd;
                        info.status = 1;
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public boolean validateReponse(Response response, int id) {
                        return super.validateReponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToolsUtils.showLog("文件下载", "失败");
                        // Marks failure and resets downNum, then deletes the partial file so a
                        // later tap downloads again.
                        info.downNum = 0;
                        info.status = -1;
                        info.gifDrawable = null;
                        reshView(position, info);
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        ToolsUtils.showLog("文件下载", "成功");
                        info.downNum = 100;
                        info.status = 2;
                        info.bitmap = null;
                        info.gifDrawable = null;
                        reshView(position, info);
                        // Rows with viewType 1 or 4 are handed to ToolsUtils.openFile right after
                        // downloading; other types are only refreshed.
                        int type = info.viewType();
                        switch (type) {
                            case 1:
                            case 4:
                                ToolsUtils.openFile(file, context);
                                break;
                        }
                    }
                });
            } else {
                // Offline ends as a failed row without any network call.
                info.status = -1;
                info.downNum = 0;
                reshView(position, info);
            }
        }
    }

    /**
     * Double taps on text rows are accepted and ignored.
     */
    @Override
    public void doubleClick(String txt) {

    }

    /**
     * Body text that showShare sets on the share panel.
     */
    private final String txtContent = "www.newsapp.example";

    /**
     * Row whose audio playSound last started; every player callback updates this object.
     */
    private NewsMsg myObject;

    /**
     * Requests a share URL and title for newsId and trackingSeq and passes them to showShare. The
     * loading dialog is closed in showShare on success and in each failure branch, since
     * onFinished does nothing.
     */
    private void getShareInfo(String newsId, String trackingSeq) {
        if (ToolsUtils.isConnectInternet(context)) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context);
            }
            mLoadingDialog.show();
            RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10023?ver=1.1");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("newsId", newsId);
            map.put("trackingSeq", trackingSeq);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取分享新闻参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求分享新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        String shareUrl = jsonObjec.getJSONObject("params").getString("shareUrl");
                        String title = jsonObjec.getJSONObject("params").getString("title");
                        showShare(shareUrl, title);
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                        // Only this error branch closes the dialog; a needLogin code opens login
                        // first with -1, so no retry follows.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {


                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }

    /**
     * Opens the share panel. The url serves as title link, content link and site link, with the
     * fixed text and image; the dialog from getShareInfo is closed after the panel is shown.
     */
    private void showShare(String url, String title) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(txtContent);
        oks.setImageUrl("http://cdn.newsapp.example/logo.png");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(context);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * Row index and object of the last image or gif opened; onActivityResult for 110 and 101 marks
     * exactly this row as downloaded.
     */
    private int imgPosition;
    private NewsMsg getMyObject;

    /**
     * Share taps coming from rows are ignored; sharing here starts from the img_share button in
     * onViewClick.
     */
    @Override
    public void shareNews(NewsMsg info) {
    }

    /**
     * Opens the image viewer with a fresh NewsMsg that carries only url, width, height, thumbnail
     * url and file type. It remembers the row for the 110 result and stops shared audio without
     * setting the player to null.
     */
    @Override
    public void lookImg(final int position, NewsMsg msg, NewsMsgAdapter.BaseViewHolder holder) {
        Intent intent = new Intent(context, ShowImgDetailsActivity.class);
        NewsMsg info = new NewsMsg();
        getMyObject = msg;
        imgPosition = position;
        info.url = msg.url;
        info.width = msg.width;
        info.height = msg.height;
        info.thumbnailUrl = msg.thumbnailUrl;
        info.fileType = msg.fileType;
        intent.putExtra("obj", info);
        startActivityForResult(intent, 110);
        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
            MainApplication.audioPlayer.stop();
        }
    }

    /**
     * Same as lookImg for gifs, but passes each field as its own extra, including getFileName(),
     * and uses request code 101.
     */
    @Override
    public void lookGif(final int position, NewsMsg msg, NewsMsgAdapter.BaseViewHolder holder) {
        getMyObject = msg;
        imgPosition = position;
        Intent intent = new Intent(context, ShowGifImgDetailsActivty.class);
        intent.putExtra("url", msg.url);
        intent.putExtra("thumbnailUrl", msg.thumbnailUrl);
        intent.putExtra("fileName", msg.getFileName());
        intent.putExtra("fileType", msg.fileType);
        intent.putExtra("w", msg.width);
        intent.putExtra("h", msg.height);
        startActivityForResult(intent, 101);
        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
            MainApplication.audioPlayer.stop();
        }
    }

    /**
     * An empty url gives a toast; otherwise the video screen opens with url and thumbnail, and
     * shared audio is stopped.
     */
    @Override
    public void playVideo(NewsMsg info) {
        if (StringUtil.isEmpty(info.url)) {
            ToolsUtils.showMsg(this, "播放地址为空！");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, VedioDetailsActivity.class);
            intent.putExtra("url", info.url);
            intent.putExtra("thumbnailUrl", info.thumbnailUrl);
            startActivity(intent);
            if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                MainApplication.audioPlayer.stop();
            }
        }
    }

    /**
     * Callbacks of the shared audio player. They update myObject and refresh the row at position,
     * both set by playSound, so playSound must run before any callback arrives.
     */
    private OnPlayListener listener = new OnPlayListener() {
        @Override
        public void onPrepared() {
            myObject.isRead = true;
        }

        // On completion the row shows the last animation frame and its full length, parsed from
        // fileLength with 0 as fallback.
        @Override
        public void onCompletion() {
            myObject.isPlay = false;
            myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            myObject.audioPlayTime = StringUtils.removeNullToInt(myObject.fileLength, 0);
            reshView(position, myObject);
        }

        @Override
        public void onInterrupt() {
            myObject.isPlay = false;
            myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            reshView(position, myObject);
        }

        @Override
        public void onError(String error) {
            myObject.isPlay = false;
            myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            reshView(position, myObject);
        }

        // curPosition is in milliseconds, and the cast applies before dividing: 2500 gives 2
        // seconds. The frame is curPosition mod 3, so 2500 % 3 = 1 picks the second frame. Each
        // call schedules a refresh 1050 ms later.
        @Override
        public void onPlaying(long curPosition) {
            myObject.isPlay = true;
            myObject.audioPlayTime = (int) curPosition / 1000;
            int index = (int) curPosition % 3;
            switch (index) {
                case 0:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_1;
                    break;
                case 1:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_2;
                    break;
                case 2:
                    myObject.audioImgId = R.drawable.nim_audio_animation_list_left_3;
                    break;
            }
            reshView(position, myObject);
        }
    };

    /**
     * Row index that the player listener refreshes, set by playSound along with holder.
     */
    private int position;
    private NewsMsgAdapter.BaseViewHolder holder;

    /**
     * Toggles audio for a row through the application-wide player. myObject and position are set
     * first so listener callbacks refresh the tapped row. With no player, one is created from this
     * row and started on the music stream.
     */
    @Override
    public void playSound(int position, NewsMsg info, NewsMsgAdapter.BaseViewHolder holder) {
        myObject = info;
        this.position = position;
        this.holder = holder;
        if (MainApplication.audioPlayer == null) {
            MainApplication.audioPlayer = info.getAudioPlayer(context, listener);
            MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
            myObject.isPlay = true;
        } else if (MainApplication.audioPlayer == myObject.getAudioPlayer(context, listener)) {//同一个
            // The current player equals the one getAudioPlayer returns for this row: a tap stops
            // it if playing, otherwise starts it again.
            if (MainApplication.audioPlayer.isPlaying()) {//正在播放
                MainApplication.audioPlayer.stop();
                myObject.isPlay = false;
            } else {
                MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
                myObject.isPlay = true;
            }
        } else {//不是同一个
            // A different row: the old player is stopped if playing, replaced by this row's player
            // and started.
            if (MainApplication.audioPlayer.isPlaying()) {
                MainApplication.audioPlayer.stop();
            }
            MainApplication.audioPlayer = myObject.getAudioPlayer(context, listener);
            MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
            myObject.isPlay = true;
        }
    }

    /**
     * Unregisters from EventBus, and stops and drops the shared player if it is playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
            MainApplication.audioPlayer.stop();
            MainApplication.audioPlayer = null;
        }
    }

    /**
     * Splits the comma-separated text into labels, each with tag set and labType -1, and installs
     * a new adapter using the current night flag. Example: "a,b,c" gives three labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TagListEvent event) {
        String[] split = event.msg.split(",");
        ArrayList<Lab> labs = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            Lab lab = new Lab();
            lab.tag = split[i];
            lab.setTag(split[i]);
            lab.setLabType(-1);
            labs.add(lab);
        }
        grid_lab.setAdapter(new GridLabAdapter(context, isNight, labs, this));
    }

    /**
     * Label taps are ignored.
     */
    @Override
    public void onItemClick(int position, @NotNull Lab info) {

    }

    /**
     * Sets a horizontal layout on the label strip and requests labels through CheckNewsGetLabUtil:
     * newsChainId for type 3, newsId for 4 and 5, pop.newsId otherwise. Runs last in onCreate,
     * after init has set these ids.
     */
    private void initGrid() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grid_lab.setLayoutManager(linearLayoutManager);
        CheckNewsGetLabUtil checkNewsGetLabUtil = new CheckNewsGetLabUtil();
        String uid = mSharedPreferences.getString("UID", "");
        String token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
        if (type == 3) {
            checkNewsGetLabUtil.getNewsLabsByNewsId(newsChainId, uid, token, context);
        } else if (type == 4) {
            checkNewsGetLabUtil.getNewsLabsByNewsId(newsId, uid, token, context);
        } else if (type == 5) {
            checkNewsGetLabUtil.getNewsLabsByNewsId(newsId, uid, token, context);
        } else {
            checkNewsGetLabUtil.getNewsLabsByNewsId(pop.newsId, uid, token, context);
        }
    }
}
