/*
 * Shows a bottom popup with three news tabs whose list loads from a fixed URL per tab, with
 * pull-to-refresh and load-more paging. The tab index sel picks the URL, and endDate carries the
 * paging cursor between requests. getData posts the request and merges or replaces the list. A
 * generation counter, tabGen, lets late replies from a previous tab be dropped. Item taps either
 * go to the NewsPopInterface or open WebViewActivity, and a first load is scheduled 800 ms after
 * construction and after each update().
 */
package com.netease.nim.demo.News.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.WebViewActivity;
import com.netease.nim.demo.News.Adapter.NewsPopAdapter;
import com.netease.nim.demo.News.AppConfig.MainApplication;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsPopInfo;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.StatusInfo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.AVLoadingIndicator.AVLoadingIndicatorView;
import com.netease.nim.demo.News.View.xView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewsPopupWindow extends PopupWindow {
    private NewsPopInterface mNewsPopInterface;
    private View mMenuView;
    private XListView xListView;
    private LinearLayout layout;
    public RelativeLayout rlOne, rlTwo, rlThree;
    private TextView txtNd;
    private RadioGroup group;
    private NewsPopAdapter popAdapter;
    private List<NewsPopItem> newsPopItems;

    /**
     * Index of the selected tab (0, 1 or 2). It picks the request URL and decides how item taps
     * and empty results are handled.
     */
    private int sel = 0;
    /**
     * Bumped on every tab change. Each request captures it, and a reply whose captured value no
     * longer matches is ignored.
     */
    private int tabGen = 0;

    private AVLoadingIndicatorView avLoadingIndicatorView;
    private SharedPreferences preferences;
    private Activity mContext;


    /**
     * Inflates the layout, sizes it, wires every listener and schedules the first load. It must
     * run on a thread with a Looper, because delayHandler is created with the no-arg Handler
     * constructor.
     */
    public NewsPopupWindow(Activity context, final String uid, NewsPopInterface newsPopInterface) {
        super(context);
        mContext = context;
        mNewsPopInterface = newsPopInterface;
        this.uid = uid;
        preferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);

        layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        xListView = (XListView) mMenuView.findViewById(R.id.swipe_refresh);
        rlOne = (RelativeLayout) mMenuView.findViewById(R.id.rl_yd_1);
        rlTwo = (RelativeLayout) mMenuView.findViewById(R.id.rl_yd_2);
        rlThree = (RelativeLayout) mMenuView.findViewById(R.id.rl_yd_3);
        txtNd = (TextView) mMenuView.findViewById(R.id.txt_n_d);
        txtNd.setVisibility(View.GONE);
        // The panel height is half of the second value from getScreenSize. For example, 1920 gives
        // 960. When the array is null, the layout's own height is kept.
        int[] sc = ToolsUtils.getScreenSize(context);
        if (sc != null) {
            layout.getLayoutParams().height = sc[1] / 2;
        }
        xListView.setDividerHeight(0);
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsPopItem popItem = (NewsPopItem) parent.getAdapter().getItem(position);
                if (popItem != null) {
                    // On the third tab, type "1" items go back to the caller and close the popup.
                    // Any other type opens the URL in WebViewActivity and leaves the popup open.
                    if (sel == 2) {
                        if ("1".equals(popItem.type)) {
                            mNewsPopInterface.itemClick(popItem);
                            dismiss();
                        } else {
                            Intent ints = new Intent(mContext, WebViewActivity.class);
                            ints.putExtra("url", StringUtils.removeAnyTypeStr(popItem.url));
                            mContext.startActivity(ints);
                            // Opening a web page stops any playing global audio and clears the
                            // shared player reference.
                            if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                                MainApplication.audioPlayer.stop();
                                MainApplication.audioPlayer = null;
                            }
                        }
                    } else {
                        Intent ints = new Intent(mContext, WebViewActivity.class);
                        ints.putExtra("url", StringUtils.removeAnyTypeStr(popItem.url));
                        // Only tabs 0 and 1 reach here. Tab 0 sends type 3 and tab 1 sends type 2,
                        // each with the item id as target.
                        if (sel == 0) {
                            ints.putExtra("type",3);
                            ints.putExtra("target",popItem.id);
                        }else {
                            ints.putExtra("type",2);
                            ints.putExtra("target",popItem.id);
                        }
                        mContext.startActivity(ints);
                        if (MainApplication.audioPlayer != null && MainApplication.audioPlayer.isPlaying()) {
                            MainApplication.audioPlayer.stop();
                            MainApplication.audioPlayer = null;
                        }
                    }
                }

            }
        });
        group = (RadioGroup) mMenuView.findViewById(R.id.rg_tab);
        avLoadingIndicatorView = (AVLoadingIndicatorView) mMenuView.findViewById(R.id.av_loading);
        mMenuView.findViewById(R.id.img_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Initial load of the current tab (sel starts at 0). It runs through the handler after 800
        // ms, not synchronously.
        delayHandler.sendEmptyMessageDelayed(1, 800);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Load-more stays off until a reply shows a full page.
                xListView.setPullLoadEnable(false);
                String url = "";
                switch (checkedId) {
                    case R.id.rb_1:
                        sel = 0;
                        url = "https://test.news.example/app/news/10017?ver=1.1";
                        break;
                    case R.id.rb_2:
                        sel = 1;
                        url = "https://test.news.example/app/news/10010?ver=1.1";
                        break;
                    case R.id.rb_3:
                        sel = 2;
                        url = "https://test.news.example/app/news/10008?ver=1.1";
                        break;
                }
                // A tab switch resets the cursor, invalidates in-flight replies via tabGen, and
                // binds a fresh empty list before fetching with status 0.
                endDate = "";
                tabGen++;
                txtNd.setVisibility(View.GONE);
                newsPopItems = new ArrayList<>();
                popAdapter = new NewsPopAdapter(mContext, newsPopItems);
                xListView.setAdapter(popAdapter);
                getData(url, 0);
            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the current tab but restarts paging from an empty endDate.
                String url = "";

                switch (sel) {
                    case 0:
                        url = "https://test.news.example/app/news/10017?ver=1.1";
                        break;
                    case 1:
                        url = "https://test.news.example/app/news/10010?ver=1.1";
                        break;
                    case 2:
                        url = "https://test.news.example/app/news/10008?ver=1.1";
                        break;
                }

                endDate = "";
                getData(url, 1);
            }

            @Override
            public void onLoadMore() {
                String url = "";
                switch (sel) {
                    case 0:
                        url = "https://test.news.example/app/news/10017?ver=1.1";
                        break;
                    case 1:
                        url = "https://test.news.example/app/news/10010?ver=1.1";
                        break;
                    case 2:
                        url = "https://test.news.example/app/news/10008?ver=1.1";
                        break;
                }

                // Load-more keeps endDate, so the server continues after the last item's
                // releaseDate.
                getData(url, 2);
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // ARGB color: black with alpha 0xb0, a dimmed backdrop behind the panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A touch released above the top of pop_layout, in the dimmed area, closes the
                // popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view.
                return true;
            }
        });
    }

    /**
     * Overridden so that calling update() reloads the current tab after 800 ms. It does not
     * reposition the window.
     */
    @Override
    public void update() {
        if (mContext != null) {
            delayHandler.sendEmptyMessageDelayed(1, 800);
        }
    }

    /**
     * Any message reloads the current tab from the first page. It does not bump tabGen, so an
     * earlier in-flight reply for the same tab is still accepted.
     */
    Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = "";
            switch (sel) {
                case 0:
                    url = "https://test.news.example/app/news/10017?ver=1.1";
                    break;
                case 1:
                    url = "https://test.news.example/app/news/10010?ver=1.1";
                    break;
                case 2:
                    url = "https://test.news.example/app/news/10008?ver=1.1";
                    break;
            }
            endDate = "";
            Log.e("update", "=======================");
            getData(url, 0);
        }
    };
    private String uid;
    /**
     * Paging cursor sent as params.endDate. Empty means the first page; otherwise it holds the
     * releaseDate of the last item received.
     */
    private String endDate = "";

    /**
     * Keys and the success value used to read the reply, whose base.code must equal "000".
     */
    private final String CODE = "code";//返回结果
    private final String SCUESS = "000"; //成功
    private final String MSG = "msg";//信息
    private final String BASE = "base";
    private final String PARAMS = "params";

    /**
     * Builds a JSON body with base (uid, device info from BaseTo, stored token) and
     * params.endDate, then posts it. status selects the mode: 0 means first load with a cleared
     * list and spinner, 1 means refresh, and 2 means load more. With no connection, only a network
     * error message is shown.
     */
    private void getData(String url, final int status) {
        if (ToolsUtils.isConnectInternet(mContext)) {
            RequestParams params = new RequestParams(url);
            BaseTo base = new BaseTo(mContext);
            HttpTo to = new HttpTo();
            base.uid = uid;
            base.token = preferences.getString("token", "");
            to.base = base;
            Map<String, Object> map = new HashMap<>();

            switch (status) {
                case 0:
                    // Clears the existing list in place and notifies the adapter, so the old items
                    // vanish while the spinner shows.
                    if (newsPopItems != null) {
                        newsPopItems.clear();
                    }

                    if (popAdapter != null) {
                        popAdapter.notifyDataSetChanged();
                    }
                    avLoadingIndicatorView.setVisibility(View.VISIBLE);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    break;
                case 1:
                    // Refresh ends any pending load-more, and load-more ends any pending refresh,
                    // so only one indicator stays active.
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    xListView.stopLoadMore();
                    break;

                case 2:
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    xListView.stopRefresh();
                    break;

            }
            map.put("endDate", endDate + "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取新闻参数" + url, ">>" + toJson);
            // Snapshot of the tab generation for this request, compared in onSuccess. For example,
            // switching tabs moves tabGen from 3 to 4, so a reply captured with 3 is dropped.
            final int reqTab = tabGen;

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求获取新闻返回", ">>" + result);
                    if (reqTab != tabGen) {
                        return;
                    }
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                    // On a non-success code, the server's msg is shown and the list is left
                    // unchanged.
                    if (SCUESS.equals(jsonStatus.getString(CODE))) {

                        NewsPopInfo newsPopInfo = JSONObject.parseObject(jsonObjec.getString(PARAMS), NewsPopInfo.class);
                        List<NewsPopItem> list = newsPopInfo.getData();

                        // A missing data array is treated as empty, so the size checks below work.
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        // Load-more appends to the current list. The adapter is reused when
                        // present, or it is created when the list was never bound.
                        if (status == 2) {
                            if (newsPopItems == null) {
                                newsPopItems = new ArrayList<>();
                            }
                            newsPopItems.addAll(list);
                            if (popAdapter != null) {
                                popAdapter.notifyDataSetChanged();
                            } else {
                                popAdapter = new NewsPopAdapter(mContext, newsPopItems);
                                xListView.setAdapter(popAdapter);
                            }
                        } else {
                            // First load or refresh replaces the list. An empty result shows
                            // txtNd, with a tab-specific text for the third tab.
                            newsPopItems = list;

                            if (newsPopItems == null) {
                                newsPopItems = new ArrayList<>();
                            }

                            if (newsPopItems.size() > 0) {
                                txtNd.setVisibility(View.GONE);
                            } else {
                                txtNd.setVisibility(View.VISIBLE);
                                if (sel == 2) {
                                    txtNd.setText("当你钉的新闻有进展时你将会在这里看到哦:~");
                                } else {
                                    txtNd.setText("暂无数据");
                                }

                            }
                            popAdapter = new NewsPopAdapter(mContext, newsPopItems);
                            xListView.setAdapter(popAdapter);

                            // After a replace, the stored StatusInfo rows whose type matches the
                            // tab are deleted, and an empty StatusInfo is posted on EventBus.
                            // Database errors are only printed.
                            try {
                                if (DemoCache.db!=null){
                                    if (sel==0){
                                        DemoCache.db.delete(StatusInfo.class, WhereBuilder.b("type", "=", "lastestNews"));

                                        EventBus.getDefault().post(new StatusInfo());
                                    }else if (sel==1){
                                        DemoCache.db.delete(StatusInfo.class, WhereBuilder.b("type", "=", "hotNews"));

                                        EventBus.getDefault().post(new StatusInfo());
                                    }else if (sel==2){
                                        DemoCache.db.delete(StatusInfo.class, WhereBuilder.b("type", "=", "dingUpdated"));

                                        EventBus.getDefault().post(new StatusInfo());
                                    }
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                        // The next cursor is the releaseDate of the last item in this page. An
                        // empty page leaves endDate unchanged.
                        int sizeList = list.size();
                        if (sizeList > 0) {
                            endDate = list.get(sizeList - 1).releaseDate;
                        }
                        // Load-more is enabled only when a full page arrived. For example, with
                        // pageSize 10, 10 items enable it and 7 disable it.
                        if (sizeList < newsPopInfo.pageSize) {
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }
                    } else {
                        ToolsUtils.showMsg(mContext, jsonStatus.getString(MSG));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or parse failures show a generic error, and the list keeps whatever
                    // it had.
                    ToolsUtils.showMsg(mContext, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the spinner and both pull indicators
                    // always stop.
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }
            });
        } else {
            ToolsUtils.showMsg(mContext, R.string.err_network);
        }
    }

    /**
     * Receives taps on third-tab items whose type is "1".
     */
    public interface NewsPopInterface {
        void itemClick(NewsPopItem popItem);
    }
}
