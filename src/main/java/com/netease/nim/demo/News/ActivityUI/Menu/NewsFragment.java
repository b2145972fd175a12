/*
 * Runs a chat-style news feed. It asks the server which news to read next, fetches it, and reveals
 * its messages one per TIME milliseconds with a loading row between them, then offers menu chips.
 * A chip posts the choice and appends the follow-up messages, and the last chip starts the cycle
 * again. Read news is kept in the local NewsInfo table, whose newest row seeds the next request
 * and which also holds favourite and pin ids. The fragment also downloads and plays media rows,
 * opens viewers, groups and chat or live rooms, and follows night-mode and tag events.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.NimApplication;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.ShowGifImgDetailsActivty;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.ShowImgDetailsActivity;
import com.netease.nim.demo.News.ActivityUI.ItemDetails.VedioDetailsActivity;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.CheckNewsGetLabUtil;
import com.netease.nim.demo.News.Adapter.GridLabAdapter;
import com.netease.nim.demo.News.Adapter.NewsMsgAdapter;
import com.netease.nim.demo.News.Adapter.WrapContentLinearLayoutManager;
import com.netease.nim.demo.News.AppConfig.MainApplication;
import com.netease.nim.demo.News.Base.BaseFragment;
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
import com.netease.nim.demo.News.Utils.RetrofitDataUtils;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.FlowLayout;
import com.netease.nim.demo.News.View.NewsPopupWindow;
import com.netease.nim.demo.News.View.SelectDialog;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.demo.video.activity.LiveRoomActivity;
import com.netease.nim.demo.video.server.entity.RoomInfoEntity;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 新闻（抽屉第一页）：新闻以聊天的形式逐条出现，读完后给出菜单，可收藏、钉、分享，
 * 右上角可查看最新 / 最热 / 钉新闻，以及最近进入过的聊天室。
 */
public class NewsFragment extends BaseFragment implements NewsMsgAdapter.ClickGroup,
        SelectDialog.ListItemClikc, NewsPopupWindow.NewsPopInterface, GridLabAdapter.LabItemClickListener {

    /**
     * Delay in milliseconds before the first queued message and between later ones.
     */
    private static final int TIME = 1900;
    /**
     * Base for news endpoints; post() appends a path with its query, such as 10016?ver=1.0.
     */
    private static final String NEWS_URL = "http://test.newsapp.example/app/news/";

    boolean isNight = false;
    SelectDialog.ListItemClikc listItemClikc = this;

    @ViewInject(R.id.rl_top)
    View rlTop;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.list_news)
    private RecyclerView listNews;
    @ViewInject(R.id.grid_lab)
    private RecyclerView gridLab;
    @ViewInject(R.id.fLp)
    private FlowLayout mFlowLayout;
    @ViewInject(R.id.rl_menu_his)
    private View rlHis;
    @ViewInject(R.id.menu_xing)
    private ImageView imgXing;
    @ViewInject(R.id.menu_ding)
    private ImageView imgDing;
    @ViewInject(R.id.ll_ding)
    private View llDing;

    private Activity context;
    private NewsMsgAdapter newsMsgAdapter;
    /**
     * Rows on screen. The adapter reads this list directly, so every add, remove or set here is
     * followed by a matching notify call.
     */
    private final List<NewsMsg> newsMsgList = new ArrayList<>();
    /** 待逐条显示的消息 */
    private final List<NewsMsg> msgWD = new ArrayList<>();
    /**
     * The news on screen, or null before the first successful showNews; favourite, pin and share
     * refuse to act while it is null.
     */
    private NewsInfo newsInfo;
    /**
     * Holds the getData chain so onDestroyView can dispose it.
     */
    private Disposable disposable;
    /**
     * Main-thread handler driving the reveal loop and the delayed refresh; onDestroyView removes
     * all of its callbacks.
     */
    private final Handler handler = new Handler();

    /** 每隔 TIME 毫秒显示一条消息，显示完后出现菜单 */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick first drops the loading row added before it. With three queued messages,
            // tick 1 shows the first and re-adds loading, and tick 2 does the same with the
            // second. Tick 3 shows the third without loading and then opens the menu.
            removeLoading();
            if (msgWD.size() > 0) {
                NewsMsg m = msgWD.remove(0);
                addNewsMsgToView(m);
                if (msgWD.size() > 0) {
                    addLoading();
                    handler.postDelayed(this, TIME);
                } else {
                    initMenu();
                }
            } else {
                // An empty queue still opens the menu, so the reader can always go on.
                initMenu();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before any data arrives; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        // Order matters: init sets context and isNight, initView sets the layout managers, and
        // initData creates the adapter that addLoading in getData notifies.
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected void init() {
        super.init();
        context = getActivity();
        isNight = mSharedPreferences.getBoolean(FileConfig.IS_NIGHT, false);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("新闻");
        txtTitle.setTypeface(DemoCache.typeface);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listNews.setLayoutManager(manager);
        // Tags scroll horizontally in their own list, which the TagListEvent handler fills.
        LinearLayoutManager labManager = new LinearLayoutManager(context);
        labManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridLab.setLayoutManager(labManager);
        rlTop.findViewById(R.id.img_chat).setOnClickListener(new InitViewClickListener(this));
        // The favourite, pin and share bar stays hidden until initMenu shows it.
        rlHis.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        newsMsgAdapter = new NewsMsgAdapter(context, newsMsgList, this);
        listNews.setAdapter(newsMsgAdapter);
        initNight();
    }

    /** 取下一条要读的新闻（news/10028），再取这条新闻（news/10016） */
    @Override
    protected void getData() {
        super.getData();
        // Without a network only an error dialog appears; no loading row is added.
        if (!ToolsUtils.isConnectInternet(context)) {
            showErr(getString(R.string.err_network));
            return;
        }
        addLoading();
        HttpTo to = httpTo();
        Map<String, Object> map = new HashMap<>();
        // lastNewsId returns an empty string when nothing has been read yet.
        map.put("newsId", lastNewsId());
        to.params = map;
        final HttpTo toDan = httpTo();
        final Map<String, Object> danMap = new HashMap<>();
        // toDan keeps a reference to danMap, so the newsId that doOnNext puts in after the first
        // reply becomes part of the second request.
        danMap.put("levelId", "");
        danMap.put("trackingSeq", "");
        danMap.put("menu", "");
        toDan.params = danMap;
        // The result is turned back into JSON so showNews parses it like a raw reply; parent null
        // marks it as newly read news. Any failure in either request removes the loading row and
        // shows the no-new-news dialog.
        disposable = RetrofitDataUtils.INSTANCE.getReadNewsId(to)
                .doOnNext(willReadNews -> danMap.put("newsId", willReadNews.getNewsId()))
                .flatMap(new ReadNewsIdAndNewsFunction(toDan))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showNews(JSON.toJSONString(result), null),
                        throwable -> {
                            removeLoading();
                            showNormalDialog("暂无新的新闻，请稍后再来！");
                        });
    }

    /** 点击菜单：news/10016 带上所选菜单 */
    private void getDanGeNews(List<String> menus, String levelId, String menu) {
        // The chosen option is echoed as the reader's own bubble and the chips are hidden before
        // the request, so a chip cannot be tapped twice.
        NewsMsg mine = new NewsMsg();
        mine.type = "txt";
        mine.isMe = true;
        mine.msg = menu;
        addNewsMsgToView(mine);
        mFlowLayout.setVisibility(View.GONE);
        if (!ToolsUtils.isConnectInternet(context)) {
            // The echoed bubble stays even when there is no network.
            showErr(getString(R.string.err_network));
            return;
        }
        addLoading();
        HttpTo to = httpTo();
        Map<String, Object> map = new HashMap<>();
        map.put("newsId", newsInfo.newsId);
        map.put("levelId", levelId);
        map.put("trackingSeq", newsInfo.trackingSeq);
        map.put("menu", menu);
        // All option texts of the menu are sent as a JSON array alongside the chosen one.
        map.put("options", JSONObject.toJSONString(menus));
        to.params = map;
        post("10016?ver=1.0", to, new Reply() {
            @Override
            public void ok(JSONObject result) {
                // The current news is passed as parent so the follow-up keeps its id, pin flag and
                // favourite and pin ids.
                showNews(result.toJSONString(), newsInfo);
            }

            @Override
            public void failed() {
                removeLoading();
            }
        });
    }

    /** 收到一条新闻：记入本地 NewsInfo 表，消息逐条显示 */
    private void showNews(String json, NewsInfo parent) {
        // Replies from post() wrap the news in base and params. getData passes the bare object, so
        // a missing base means the whole json is the news.
        JSONObject reply = JSONObject.parseObject(json);
        JSONObject base = reply.getJSONObject(BASE);
        // A non-success code ends here; showNormalDialog sends the reader to login when the code
        // requires it.
        if (base != null && !SCUESS.equals(base.getString(CODE))) {
            removeLoading();
            showNormalDialog(base.getString(MSG), base.getString(CODE));
            return;
        }
        NewsInfo info = JSONObject.parseObject(base == null ? json : reply.getString(PARAMS), NewsInfo.class);
        if (info == null) {
            removeLoading();
            showErr("新闻已失效！");
            return;
        }
        if (parent != null) {
            // A follow-up inherits the parent's id and pin flag, and keeps the parent's favourite
            // and pin ids unless the reply carries non-empty ones.
            info.newsId = parent.newsId;
            info.ding = parent.ding;
            info.favoriteId = StringUtils.removeAnyTypeStr(info.favoriteId).isEmpty() ? parent.favoriteId : info.favoriteId;
            info.dingId = StringUtils.removeAnyTypeStr(info.dingId).isEmpty() ? parent.dingId : info.dingId;
        } else {
            // Only newly read news is stored and has its labels requested; lastNewsId later reads
            // this row.
            saveNewsInfo(info);
            new CheckNewsGetLabUtil().getNewsLabsByNewsId(info.newsId, mSharedPreferences.getString("UID", ""),
                    StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", "")), context);
        }
        newsInfo = info;
        // 有新闻推送：新闻前加一条 "New" 分隔行（显示 Banner），当天关闭过则不再加
        if (parent == null && (NimApplication.isPush || (Boolean) AppSharePreferenceMgr.get(context, "new_push", false))
                && !mSharedPreferences.getString("Banner_close_time", "").startsWith(DateTimeUtil.getCurrentDate())) {
            // The date test is a prefix match of the stored close time against today's date, so a
            // close from an earlier day no longer hides the separator.
            NewsMsg line = new NewsMsg();
            line.type = FileConfig.line;
            line.msg = "New";
            msgWD.add(line);
        }
        if (info.msg != null) {
            msgWD.addAll(info.msg);
        }
        // A join row is queued only when the news names a group and has no menu; with an empty
        // joinTip it reads 点击加入.
        if (!StringUtils.removeAnyTypeStr(info.group).isEmpty() || !StringUtils.removeAnyTypeStr(info.group2).isEmpty()) {
            if (info.menu == null || info.menu.isEmpty()) {
                NewsMsg group = new NewsMsg();
                group.type = "group";
                String tip = StringUtils.removeAnyTypeStr(info.joinTip);
                group.msg = "".equals(tip) ? "点击加入" : tip;
                group.groupId = info.group;
                group.groupId2 = info.group2;
                msgWD.add(group);
            }
        }
        if (msgWD.size() > 0) {
            // Flags whatever is queued last at this point, which may be the join row or the
            // separator.
            msgWD.get(msgWD.size() - 1).isLast = true;
        }
        // Starts the reveal loop; the first message appears after one TIME delay.
        handler.postDelayed(runnable, TIME);
    }

    private void saveNewsInfo(NewsInfo info) {
        try {
            if (DemoCache.db != null) {
                // Reusing the stored row's id makes saveOrUpdate update instead of insert, so this
                // path keeps one row per newsId.
                NewsInfo old = DemoCache.db.selector(NewsInfo.class).where("newsId", "=", info.newsId).findFirst();
                if (old != null) {
                    info.id = old.id;
                }
                DemoCache.db.saveOrUpdate(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** 最后读过的新闻 */
    private String lastNewsId() {
        try {
            if (DemoCache.db != null) {
                // orderBy with true sorts descending, so this is the most recently inserted row.
                // The result is an empty string when there is no database, no row or the query
                // fails.
                NewsInfo last = DemoCache.db.selector(NewsInfo.class).orderBy("id", true).findFirst();
                if (last != null) {
                    return StringUtils.removeAnyTypeStr(last.newsId);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 菜单：新闻的各个菜单项，最后是“下一条” */
    private void initMenu() {
        if (newsInfo == null) {
            return;
        }
        // Chips from the previous news are cleared before rebuilding.
        mFlowLayout.removeAllViews();
        mFlowLayout.setVisibility(View.VISIBLE);
        final List<String> texts = new ArrayList<>();
        if (newsInfo.menu != null) {
            for (final NewsMenu m : newsInfo.menu) {
                // texts is complete before any chip can be tapped, so every chip's lambda sends
                // the full option list.
                texts.add(m.getText());
                addChip(m.getText(), v -> getDanGeNews(texts, m.levelId, m.getText()));
            }
        }
        // The last chip uses the news's own skip label when it is not blank; otherwise it reads
        // 下一条.
        final String next = newsInfo.getUninteresting().trim().isEmpty() ? "下一条" : newsInfo.getUninteresting();
        addChip(next, v -> {
            NewsMsg mine = new NewsMsg();
            mine.type = "txt";
            mine.isMe = true;
            mine.msg = next;
            addNewsMsgToView(mine);
            mFlowLayout.setVisibility(View.GONE);
            rlHis.setVisibility(View.GONE);
            // Starts a fresh cycle whose request is seeded from the newest stored news.
            getData();
        });
        rlHis.setVisibility(View.VISIBLE);
        // An empty favoriteId shows the not-collected icon; pin controls appear only when ding is
        // "1".
        imgXing.setImageResource("".equals(StringUtils.removeAnyTypeStr(newsInfo.favoriteId)) ? R.drawable.icon_unget : R.drawable.icon_geted);
        if ("1".equals(StringUtils.removeAnyTypeStr(newsInfo.ding))) {
            llDing.setVisibility(View.VISIBLE);
            imgDing.setImageResource("".equals(StringUtils.removeAnyTypeStr(newsInfo.dingId)) ? R.drawable.news_menu_ding_not : R.drawable.news_menu_ding);
        } else {
            llDing.setVisibility(View.GONE);
        }
        // Scrolls to the bottom so the last message sits right above the chips.
        listNews.scrollToPosition(newsMsgAdapter.getItemCount() - 1);
    }

    private void addChip(String text, View.OnClickListener click) {
        TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.news_menu_item, mFlowLayout, false);
        chip.setText(text);
        chip.setTypeface(DemoCache.typeface);
        chip.setOnClickListener(click);
        mFlowLayout.addView(chip);
    }

    @Event(value = {R.id.img_btn_left, R.id.img_btn_right, R.id.menu_xing, R.id.menu_ding, R.id.img_share}, type = View.OnClickListener.class)
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                // MainActivity.mainActivity is static and may be null, in which case the tap does
                // nothing.
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.img_btn_right:
                NewsPopupWindow popupWindow = new NewsPopupWindow(context, mSharedPreferences.getString("UID", ""), this);
                popupWindow.showAtLocation(rlTop, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.menu_xing:
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.favoriteId))) {
                    // An empty favoriteId means the news is not yet collected: 10012 adds it with
                    // the news id and tracking sequence, and 10014 removes it by favoriteId. The
                    // last two arguments to change are the icons for success and for failure.
                    Map<String, Object> map = new HashMap<>();
                    map.put("target", newsInfo.newsId);
                    map.put("type", "1");
                    map.put("trackingSeq", newsInfo.trackingSeq);
                    change("10012", map, "favoriteId", imgXing, R.drawable.icon_geted, R.drawable.icon_unget);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("favoriteId", newsInfo.favoriteId);
                    change("10014", map, "favoriteId", imgXing, R.drawable.icon_unget, R.drawable.icon_geted);
                }
                break;
            case R.id.menu_ding:
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else if ("".equals(StringUtils.removeAnyTypeStr(newsInfo.dingId))) {
                    // Pin works the same way: 10007 pins by news id and 10009 unpins by dingId.
                    Map<String, Object> map = new HashMap<>();
                    map.put("newsId", newsInfo.newsId);
                    change("10007?ver=1.0", map, "dingId", imgDing, R.drawable.news_menu_ding, R.drawable.news_menu_ding_not);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("dingId", newsInfo.dingId);
                    change("10009?ver=1.0", map, "dingId", imgDing, R.drawable.news_menu_ding_not, R.drawable.news_menu_ding);
                }
                break;
            case R.id.img_share:
                if (newsInfo == null) {
                    ToolsUtils.showMsg(context, "新闻已失效！");
                } else {
                    share();
                }
                break;
        }
    }

    /** 收藏 / 取消收藏、钉 / 取消钉：成功后记入本地 NewsInfo 表 */
    private void change(String path, Map<String, Object> map, final String key, final ImageView img, final int okImg, final int oldImg) {
        if (!ToolsUtils.isConnectInternet(context)) {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
            return;
        }
        // A loading icon replaces the star or pin until the reply arrives.
        img.setImageResource("dingId".equals(key) ? R.drawable.ding_loading : R.drawable.sc_loading);
        HttpTo to = httpTo();
        to.params = map;
        post(path, to, new Reply() {
            @Override
            public void ok(JSONObject result) {
                // Whatever the reply carries under key becomes the new id, so the next tap chooses
                // add or remove from it. The same value is written to the stored row of this news.
                String value = StringUtils.removeAnyTypeStr(result.getJSONObject(PARAMS).getString(key));
                if ("favoriteId".equals(key)) {
                    newsInfo.favoriteId = value;
                } else {
                    newsInfo.dingId = value;
                }
                img.setImageResource(okImg);
                try {
                    if (DemoCache.db != null) {
                        DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", newsInfo.newsId), new KeyValue(key, value));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                img.setImageResource(oldImg);
            }
        });
    }

    private void share() {
        HttpTo to = httpTo();
        Map<String, Object> map = new HashMap<>();
        map.put("newsId", newsInfo.newsId);
        map.put("trackingSeq", newsInfo.trackingSeq);
        to.params = map;
        // The server supplies the title and share link; a failed request shows nothing beyond what
        // post() already shows.
        post("10023?ver=1.1", to, new Reply() {
            @Override
            public void ok(JSONObject result) {
                JSONObject params = result.getJSONObject(PARAMS);
                String url = params.getString("shareUrl");
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle(params.getString("title"));
                oks.setTitleUrl(url);
                oks.setText("www.newsapp.example");
                oks.setImageUrl("http://cdn.newsapp.example/logo.png");
                oks.setUrl(url);
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl(url);
                oks.show(context);
            }

            @Override
            public void failed() {
            }
        });
    }

    /**
     * Each request carries the stored UID and the token passed through removeAnyTypeStr; the
     * caller sets params.
     */
    private HttpTo httpTo() {
        HttpTo to = new HttpTo();
        BaseTo base = new BaseTo(context);
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
        to.base = base;
        return to;
    }

    /**
     * post() calls ok only for a success code and failed for every other outcome it handles.
     */
    private interface Reply {
        void ok(JSONObject result);

        void failed();
    }

    /**
     * The whole HttpTo is sent as a JSON body. A success code calls ok. Another code calls failed,
     * then shows the server message or sends the reader to login. An error calls failed and shows
     * the generic data error.
     */
    private void post(String path, HttpTo to, final Reply reply) {
        RequestParams params = new RequestParams(NEWS_URL + path);
        params.setBodyContent(JSONObject.toJSONString(to));
        ToolsUtils.showLog("新闻请求" + path, JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("新闻返回" + path, result);
                JSONObject json = JSONObject.parseObject(result);
                JSONObject base = json.getJSONObject(BASE);
                if (SCUESS.equals(base.getString(CODE))) {
                    reply.ok(json);
                } else {
                    reply.failed();
                    showNormalDialog(base.getString(MSG), base.getString(CODE));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                reply.failed();
                ToolsUtils.showMsg(context, R.string.err_data);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showNormalDialog(String msg, String code) {
        // needLogin decides from the code; the login screen opens in re-login mode, sel 1.
        if (ToolsUtils.needLogin(code)) {
            ToolsUtils.showMsg(context, "登录失效，请重新登录！");
            Intent intent = new Intent(context, LoginAndRegisterActivity.class);
            intent.putExtra("sel", 1);
            startActivityForResult(intent, 1);
        } else {
            showNormalDialog(msg);
        }
    }

    private void showNormalDialog(String msg) {
        // A reply arriving after the fragment is detached shows no dialog.
        if (isAdded()) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                    .setPositiveButton("确定", NewsFragmentShowNormalDialogListener.INSTANCE).show();
        }
    }

    private void showErr(String msg) {
        if (isAdded()) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                    .setPositiveButton("确定", NewsFragmentShowErrListener.INSTANCE).show();
        }
    }

    private void addLoading() {
        NewsMsg n = new NewsMsg();
        // Loading rows are appended at the end; removeLoading only takes the last row.
        n.type = FileConfig.loading;
        newsMsgList.add(n);
        newsMsgAdapter.notifyItemInserted(newsMsgList.size() - 1);
        listNews.scrollToPosition(newsMsgList.size() - 1);
    }

    private void removeLoading() {
        int last = newsMsgList.size() - 1;
        // Only the last row is inspected, and only view types 7 and 8 are removed, so calling this
        // when a message is last does nothing.
        if (last >= 0 && (newsMsgList.get(last).viewType() == 7 || newsMsgList.get(last).viewType() == 8)) {
            newsMsgList.remove(last);
            newsMsgAdapter.notifyItemRemoved(last);
        }
    }

    private void addNewsMsgToView(NewsMsg msg) {
        // The time shown is when the row is revealed, not when it arrived.
        msg.time = DateTimeUtil.getCurrentDateTime();
        int type = msg.viewType();
        // Status is preset only for view types 4 and 1; other rows keep theirs.
        if (type == 4) {
            msg.status = 2;
        }
        if (type == 1) {
            msg.status = 3;
        }
        msg.isNeedShowAnnim = true;
        newsMsgList.add(msg);
        newsMsgAdapter.notifyItemInserted(newsMsgList.size() - 1);
        listNews.scrollToPosition(newsMsgList.size() - 1);
    }

    /**
     * Full adapter refresh, posted with a delay so bursts of updates collapse into one.
     */
    private final Runnable resh = new Runnable() {
        @Override
        public void run() {
            newsMsgAdapter.notifyDataSetChanged();
        }
    };

    /** 刷新一行（下载进度、播放状态） */
    void reshView(int position, NewsMsg info) {
        // An out-of-range position still schedules a refresh but replaces no row.
        if (newsMsgList.size() > position) {
            newsMsgList.set(position, info);
        }
        // Removing before posting debounces: many calls within 1050 ms, such as playback ticks,
        // produce one notifyDataSetChanged 1050 ms after the last call.
        handler.removeCallbacks(resh);
        handler.postDelayed(resh, 1050);
    }

    /** 缩略图下载完成后刷新 */
    void reshSLT() {
        // Same debounce as reshView, without replacing a row.
        handler.removeCallbacks(resh);
        handler.postDelayed(resh, 1050);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TagListEvent event) {
        ArrayList<Lab> labs = new ArrayList<>();
        // Tags arrive comma-separated: "a,b" gives two labels, and an empty string gives one empty
        // label. Each event replaces the adapter.
        for (String tag : event.msg.split(",")) {
            Lab lab = new Lab();
            lab.setTag(tag);
            lab.setLabType(-1);
            labs.add(lab);
        }
        gridLab.setAdapter(new GridLabAdapter(context, isNight, labs, this));
    }

    private void initNight() {
        // List, chips, tags and title bar share one background so night mode switches them
        // together.
        int bg = ContextCompat.getColor(context, isNight ? R.color.color_select_zt : R.color.my_color);
        listNews.setBackgroundColor(bg);
        mFlowLayout.setBackgroundColor(bg);
        gridLab.setBackgroundColor(bg);
        rlTop.setBackgroundColor(bg);
        txtTitle.setTextColor(ContextCompat.getColor(context, isNight ? R.color.white : R.color.color_select_zt));
        newsMsgAdapter.setIsNight(isNight);
    }

    private boolean isInFileDir(String filePath) {
        try {
            // Canonical paths resolve .. segments and links. The trailing separator stops a
            // sibling folder, whose name merely starts with the same text, from matching. A name
            // like ../x resolves outside and is rejected, and an IOException also counts as
            // outside.
            String base = new File(FileConfig.file_path).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    public void downloadFileSLT(int position, NewsMsg info) {
        // Thumbnails are cached as name + .xw + fileType. An existing file only triggers a
        // refresh, and without a network nothing happens.
        String fileName = info.getFileNameOfSLT() + ".xw" + info.fileType;
        String filePath = FileConfig.file_path + fileName;
        if (!isInFileDir(filePath)) {
            return;
        }
        if (new File(filePath).exists()) {
            reshSLT();
        } else if (ToolsUtils.isConnectInternet(context)) {
            OkHttpUtils.get().url(info.thumbnailUrl).build().execute(
                    new DownloadFileSLTCallback(this, filePath, info, fileName, FileConfig.file_path, fileName));
        }
    }

    @Override
    public void downloadFile(int position, NewsMsg info, NewsMsgAdapter.BaseViewHolder holder, boolean isOpen) {
        // mp3 files keep a normal extension, while others get .xw before the type: fileType mp3
        // gives name.mp3, and jpg gives name.xwjpg.
        String fileName = info.getFileName() + (info.fileType.contains("mp3") ? "." : ".xw") + info.fileType;
        String filePath = FileConfig.file_path + fileName;
        // A name outside the file folder marks the row failed (status -1, 0%), the same as having
        // no network.
        if (!isInFileDir(filePath)) {
            info.status = -1;
            info.downNum = 0;
            reshView(position, info);
        } else if (new File(filePath).exists()) {
            // A file already on disk is marked complete (status 2, 100%) with its cached bitmap
            // and gif cleared, and is played at once when isOpen is set.
            info.isLocld = false;
            info.downNum = 100;
            info.status = 2;
            info.bitmap = null;
            info.gifDrawable = null;
            reshView(position, info);
            if (isOpen) {
                playSound(position, info, holder);
            }
        } else if (ToolsUtils.isConnectInternet(context)) {
            info.isLocld = false;
            // Marked as downloading at 0% before the request; the callback receives the row and
            // its position.
            info.status = 1;
            info.downNum = 0;
            reshView(position, info);
            OkHttpUtils.get().url(info.url).build().execute(
                    new DownloadFileCallback(this, info, position, filePath, fileName, FileConfig.file_path, fileName));
        } else {
            info.status = -1;
            info.downNum = 0;
            reshView(position, info);
        }
    }

    /**
     * The row that opened an image viewer, so onActivityResult can mark it once the viewer reports
     * success.
     */
    private int imgPosition;
    private NewsMsg imgMsg;

    @Override
    public void lookImg(int position, NewsMsg msg, NewsMsgAdapter.BaseViewHolder holder) {
        imgMsg = msg;
        imgPosition = position;
        // Only the fields the viewer needs are copied into a new message for the Intent.
        NewsMsg info = new NewsMsg();
        info.url = msg.url;
        info.width = msg.width;
        info.height = msg.height;
        info.thumbnailUrl = msg.thumbnailUrl;
        info.fileType = msg.fileType;
        Intent intent = new Intent(context, ShowImgDetailsActivity.class);
        intent.putExtra("obj", info);
        startActivityForResult(intent, 110);
        // Audio stops whenever a viewer or player screen opens.
        stopSound();
    }

    @Override
    public void lookGif(int position, NewsMsg msg, NewsMsgAdapter.BaseViewHolder holder) {
        imgMsg = msg;
        imgPosition = position;
        Intent intent = new Intent(context, ShowGifImgDetailsActivty.class);
        intent.putExtra("url", msg.url);
        intent.putExtra("thumbnailUrl", msg.thumbnailUrl);
        intent.putExtra("fileName", msg.getFileName());
        intent.putExtra("fileType", msg.fileType);
        intent.putExtra("w", msg.width);
        intent.putExtra("h", msg.height);
        startActivityForResult(intent, 101);
        stopSound();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 110 and 101 are the image and gif viewers; either one returning OK marks
        // the remembered row complete.
        if (resultCode == Activity.RESULT_OK && (requestCode == 101 || requestCode == 110) && imgMsg != null) {
            imgMsg.isLocld = false;
            imgMsg.downNum = 100;
            imgMsg.status = 2;
            reshView(imgPosition, imgMsg);
        }
    }

    @Override
    public void playVideo(NewsMsg info) {
        if (StringUtils.isEmpty(info.url)) {
            ToolsUtils.showMsg(context, "播放地址为空！");
        } else {
            Intent intent = new Intent(context, VedioDetailsActivity.class);
            intent.putExtra("url", info.url);
            intent.putExtra("thumbnailUrl", info.thumbnailUrl);
            startActivity(intent);
            stopSound();
        }
    }

    private void stopSound() {
        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
            MainApplication.audioPlayer.stop();
        }
    }

    private NewsMsg soundMsg;
    private int soundPosition;

    /**
     * Updates whichever message soundMsg points to; playSound sets soundMsg and soundPosition
     * before starting.
     */
    private final OnPlayListener listener = new OnPlayListener() {
        @Override
        public void onPrepared() {
            soundMsg.isRead = true;
        }

        @Override
        public void onCompletion() {
            soundMsg.isPlay = false;
            soundMsg.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            // On completion the shown time goes back to fileLength read as an int, or 0 if it is
            // unreadable.
            soundMsg.audioPlayTime = StringUtils.removeNullToInt(soundMsg.fileLength, 0);
            reshView(soundPosition, soundMsg);
        }

        @Override
        public void onInterrupt() {
            soundMsg.isPlay = false;
            soundMsg.audioImgId = R.drawable.nim_audio_animation_list_left_3;
            reshView(soundPosition, soundMsg);
        }

        @Override
        public void onError(String error) {
            // Errors are shown the same way as an interruption.
            onInterrupt();
        }

        @Override
        public void onPlaying(long curPosition) {
            soundMsg.isPlay = true;
            // The cast applies before the division: 12345 ms gives 12 s.
            soundMsg.audioPlayTime = (int) curPosition / 1000;
            int[] images = {R.drawable.nim_audio_animation_list_left_1, R.drawable.nim_audio_animation_list_left_2,
                    R.drawable.nim_audio_animation_list_left_3};
            // The frame comes from curPosition modulo 3: 12345 gives 0, the first frame.
            soundMsg.audioImgId = images[(int) (curPosition % 3)];
            reshView(soundPosition, soundMsg);
        }
    };

    @Override
    public void playSound(int position, NewsMsg info, NewsMsgAdapter.BaseViewHolder holder) {
        soundMsg = info;
        soundPosition = position;
        // Tapping the message that is currently playing stops it. Otherwise any other playback
        // stops and this message's player starts on the music stream.
        if (MainApplication.audioPlayer == info.getAudioPlayer(context, listener) && MainApplication.audioPlayer.isPlaying()) {
            MainApplication.audioPlayer.stop();
            info.isPlay = false;
        } else {
            stopSound();
            MainApplication.audioPlayer = info.getAudioPlayer(context, listener);
            MainApplication.audioPlayer.start(AudioManager.STREAM_MUSIC);
            info.isPlay = true;
        }
    }

    @Override
    public void shareNews(NewsMsg info) {
    }

    @Override
    public void doubleClick(String txt) {
    }

    /** 群组消息：群（group2）进群资料页面，我们自己的聊天室（group）进聊天室 */
    @Override
    public void clikGroup(NewsMsg info) {
        String teamId = StringUtils.removeAnyTypeStr(info.groupId2);
        String groupId = StringUtils.removeAnyTypeStr(info.groupId);
        // A message is shown when both ids are empty. When both are set, the team id wins and
        // opens the group details page.
        if ("".equals(groupId) && "".equals(teamId)) {
            ToolsUtils.showMsg(context, "聊天群组不存在！");
        } else if (!ToolsUtils.isConnectInternet(context)) {
            ToolsUtils.showMsg(context, R.string.err_network);
        } else if ("".equals(teamId)) {
            getRoomEndTime(groupId);
        } else {
            Intent intent = new Intent(context, GroupDetailsInfoActivity.class);
            intent.putExtra("tid", teamId);
            intent.putExtra("is", false);
            startActivity(intent);
        }
    }

    /** 最近聊天室：进入所选聊天室 */
    @Override
    public void clickItemDialog(GroupInfo groupInfo) {
        if (!ToolsUtils.isConnectInternet(context)) {
            ToolsUtils.showMsg(context, R.string.err_network);
        } else {
            getRoomEndTime(groupInfo.roomId);
        }
    }

    /**
     * Kept from getRoomEndTime so getLiveData can pass its entry count.
     */
    private MineChatRoomInfo mineChatRoomInfo;

    /** 聊天室信息（user/10014）：到期的从最近聊天室中删除，直播间取直播信息，其余进聊天室 */
    private void getRoomEndTime(final String roomId) {
        roomPost("user/10014?ver=1.1", roomId, "无法获取聊天室信息！", params -> {
            mineChatRoomInfo = JSONObject.parseObject(params.getString("chatRoom"), MineChatRoomInfo.class);
            if (mineChatRoomInfo == null) {
                Toast.makeText(context, "无法获取聊天室信息！", Toast.LENGTH_SHORT).show();
            } else if (mineChatRoomInfo.status != 1 || (mineChatRoomInfo.type == 1
                    && mineChatRoomInfo.validityDate - System.currentTimeMillis() <= 0)) {
                // A room whose status is not 1, or a type-1 room whose validityDate is not in the
                // future, is removed from recent rooms. A validityDate equal to now already counts
                // as expired.
                try {
                    if (DemoCache.db != null) {
                        DemoCache.db.delete(GroupInfo.class, WhereBuilder.b("roomId", "=", roomId));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, "Oops^闪聊到期了", Toast.LENGTH_SHORT).show();
            } else {
                // Type 1 rooms need their live channel data first; other types open the chat room
                // directly.
                if (mineChatRoomInfo.type == 1) {
                    getLiveData(roomId);
                } else {
                    ChatRoomActivity.start(context, roomId, mineChatRoomInfo.enterNums);
                }
                // Audio is stopped and the player dropped only when a room is actually entered.
                if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                    MainApplication.audioPlayer.stop();
                    MainApplication.audioPlayer = null;
                }
            }
        });
    }

    /** 直播信息（live/10002）：没有直播频道或拉流地址时进入普通聊天室 */
    private void getLiveData(final String roomId) {
        roomPost("live/10002?ver=1.0", roomId, "无法获取直播聊天室信息！", params -> {
            Channel channel = JSONObject.parseObject(params.getString("channel"), Channel.class);
            // Falls back to the plain chat room when there is no channel or all three pull URLs
            // are empty.
            if (StringUtils.isNullOrEmpty(params.getString("channel"))
                    || (StringUtils.isNullOrEmpty(channel.getHlsPullUrl())
                    && StringUtils.isNullOrEmpty(channel.getHttpPullUrl())
                    && StringUtils.isNullOrEmpty(channel.getRtmpPullUrl()))) {
                ChatRoomActivity.start(context, roomId, mineChatRoomInfo.enterNums);
            } else {
                RoomInfoEntity roomInfoEntity = new RoomInfoEntity();
                roomInfoEntity.setHlsPullUrl(channel.getHlsPullUrl());
                roomInfoEntity.setHttpPullUrl(channel.getHttpPullUrl());
                roomInfoEntity.setRtmpPullUrl(channel.getRtmpPullUrl());
                roomInfoEntity.setRoomid(Integer.parseInt(roomId));
                // Stored in DemoCache before the live screen starts, so the pull URLs and room id
                // can be read there.
                DemoCache.setRoomInfoEntity(roomInfoEntity);
                LiveRoomActivity.startAudience(context, roomId, channel.getRtmpPullUrl(), channel.getShareUrl(), true, channel.getName(), channel.getCoverUrl());
            }
        });
    }

    private interface RoomReply {
        void ok(JSONObject params);
    }

    private void roomPost(String path, String roomId, final String err, final RoomReply reply) {
        // The loading dialog is dismissed in onFinished whatever the outcome; a non-success code
        // shows the server message and does not call reply.
        mLoadingDialog.show();
        HttpTo to = httpTo();
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        to.params = map;
        RequestParams params = new RequestParams("http://test.newsapp.example/app/" + path);
        params.setBodyContent(JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("聊天室返回" + path, result);
                JSONObject json = JSONObject.parseObject(result);
                JSONObject base = json.getJSONObject(BASE);
                if (SCUESS.equals(base.getString(CODE))) {
                    reply.ok(json.getJSONObject(PARAMS));
                } else {
                    ToolsUtils.showMsg(context, base.getString(MSG));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                mLoadingDialog.dismiss();
            }
        });
    }

    /** 钉新闻列表中的新闻：在这里读 */
    @Override
    public void itemClick(NewsPopItem popItem) {
        mFlowLayout.setVisibility(View.GONE);
        rlHis.setVisibility(View.GONE);
        addLoading();
        HttpTo to = httpTo();
        Map<String, Object> map = new HashMap<>();
        // The pinned item's target is used as the news id, falling back to its own id when target
        // is empty.
        map.put("newsId", StringUtils.removeAnyTypeStr(popItem.target).isEmpty() ? popItem.id : popItem.target);
        map.put("levelId", "");
        map.put("trackingSeq", "");
        map.put("menu", "");
        to.params = map;
        post("10016?ver=1.0", to, new Reply() {
            @Override
            public void ok(JSONObject result) {
                // parent null treats it as newly read news: it is stored, becomes the latest row
                // for lastNewsId, and may get the New separator.
                showNews(result.toJSONString(), null);
            }

            @Override
            public void failed() {
                removeLoading();
            }
        });
    }

    @Override
    public void onItemClick(int position, Lab info) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Removes the pending reveal tick and refresh, disposes the getData chain and stops audio;
        // the EventBus unregister pairs with the register in onViewCreated.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            disposable.dispose();
        }
        stopSound();
    }
}
