/*
 * Shows a pull-to-refresh list of news items that are loaded from a paged server endpoint and
 * opened in a detail screen on tap. getData (with a loading dialog) and onRefresh both request the
 * first page with an empty endDate, replace newsPopItemList, then call initData to build a fresh
 * adapter. onLoadMore sends the saved endDate cursor and appends the next page to the same list.
 * The list colours follow a night-mode flag that is read from preferences at start-up and updated
 * by IsNight events on the main thread.
 */
package com.netease.nim.demo.News.ActivityUI.NewsCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Adapter.NewsDspAdapter;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsPopInfo;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.xView.XListView;
import com.netease.nim.demo.event.IsNight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DSP_Fragment extends BaseFragment implements XListView.IXListViewListener {

    @ViewInject(R.id.xlis)
    private XListView xListView;
    /**
     * Rebuilt by initData after each first-page load; onLoadMore only notifies it, because it
     * holds the same list object that items are appended to.
     */
    private NewsDspAdapter popAdapter;
    private Activity context;
    private boolean isNight = false;
    private NewsPopInfo newsPopInfo;
    /**
     * Paging cursor: the date of the last item received, sent as endDate by onLoadMore. First-page
     * requests send an empty string instead.
     */
    private String endDate = "";
    /**
     * Replaced by the parsed list on a first-page load and appended to in place by onLoadMore, so
     * the adapter must be built over this exact reference.
     */
    private List<NewsPopItem> newsPopItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: register for night-mode events, read the stored flag, then init sets
        // context before initView and initData use it for toasts and the adapter.
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected void init() {
        super.init();
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        xListView.setDividerHeight(0);
        // Load-more stays off until a response shows that further pages exist.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the list's own adapter rather than from newsPopItemList,
                // so the position is read the way XListView counts it.
                NewsPopItem pop = (NewsPopItem) adapterView.getAdapter().getItem(i);
                if (pop == null) {
                    ToolsUtils.showMsg(context, "新闻无效！");
                } else {
                    // The route depends on the item type: four types open the web view with type
                    // 0, and "news" opens NewsCheckActivity with type 1. Any other type does
                    // nothing. Both use request code 1, which onActivityResult watches.
                    switch (pop.type) {
                        case "lastestNews":
                        case "newsUrlDing":
                        case "messageNews":
                        case "hotNews":
                            Intent in = new Intent(context, WebNewsActivity.class);
                            in.putExtra("obj", pop);
                            in.putExtra("type", 0);
                            startActivityForResult(in, 1);
                            break;
                        case "news":
                            Intent intent = new Intent(context, NewsCheckActivity.class);
                            intent.putExtra("obj", pop);
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, 1);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Guards against a null list, so the adapter always gets a list it can append to later.
        if (newsPopItemList == null)
            newsPopItemList = new ArrayList<>();
        // A new adapter is created on every call, so a full reload discards any items appended by
        // earlier load-more calls.
        popAdapter = new NewsDspAdapter(context, newsPopItemList);
        xListView.setAdapter(popAdapter);
        // Applies the current night flag to the new adapter; initNight needs popAdapter to be set
        // first.
        initNight();
    }

    /**
     * Delivered on the main thread, so the view and adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    private void initNight() {
        if (isNight) {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            popAdapter.setNight(true);
        } else {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            popAdapter.setNight(false);
        }
        // Redraws the rows so the adapter's new night setting takes effect on visible items.
        popAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a detail screen started with request code 1 that returns RESULT_OK triggers a full
        // reload with the loading dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    @Override
    public void onRefresh() {
        // When offline, the refresh indicator is stopped at once. Otherwise the request's
        // onFinished stops it.
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.news-api.example/app/news/10018?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            // The body is an HttpTo envelope: base carries the stored UID and the token after
            // removeAnyTypeStr, and params carries only endDate.
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // An empty endDate asks for the newest page, which is the same request getData sends.
            map.put("endDate", "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求待审批新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("待审批新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // The response counts as successful only when base.code equals "000". Any
                    // other code shows base.msg as a toast and leaves the list unchanged.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        newsPopItemList = newsPopInfo.getData();
                        //是否可以添加加载更多
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        if (newsPopItemList == null) {
                            newsPopItemList = new ArrayList<>();
                        }
                        int size = newsPopItemList.size();
                        if (size > 0) {
                            // The last item's date, turned into a string, becomes the next cursor.
                            // For example, a date of 1500 gives "1500". An empty page leaves the
                            // previous cursor in place.
                            endDate = newsPopItemList.get(size - 1).date + "";
                        }
                        // Rebuilds the adapter over the newly parsed list and reapplies the night
                        // colours.
                        initData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or parse failures show a generic data error; onFinished still runs
                    // afterwards to stop the refresh indicator.
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the header
                    // spinner always stops.
                    xListView.stopRefresh();
                }
            });
        } else {
            xListView.stopRefresh();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    public void onLoadMore() {
        // If there is no connection, the footer indicator is stopped right away.
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.news-api.example/app/news/10018?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // Sends the cursor saved from the last received item, so the server returns the items
            // after it.
            map.put("endDate", endDate);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求待审批新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("待审批新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        // Kept in a local variable, so newsPopItemList is not replaced; its items
                        // are appended below instead.
                        List<NewsPopItem> list = newsPopInfo.getData();
                        //是否可以添加加载更多
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        int size = list.size();
                        if (size > 0) {
                            // Moves the cursor forward to the last item of this page, ready for
                            // the next load-more.
                            endDate = "" + list.get(size - 1).date;
                        }
                        if (popAdapter == null) {
                            popAdapter = new NewsDspAdapter(context, newsPopItemList);
                            xListView.setAdapter(popAdapter);
                        } else {
                            // Appends into the list object the adapter already holds, so
                            // notifyDataSetChanged is enough to show the new rows.
                            for (NewsPopItem v : list) {
                                newsPopItemList.add(v);
                            }
                            popAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // On a non-"000" code the list and the cursor stay as they were, so the
                        // same page can be asked for again.
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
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

                @Override
                public void onFinished() {
                    // Runs however the request ends and hides the load-more footer spinner.
                    xListView.stopLoadMore();
                }
            });
        } else {
            xListView.stopLoadMore();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (ToolsUtils.isConnectInternet(context)) {
            // The loading dialog is created lazily on the first load and reused for later ones.
            if (mLoadingDialog == null)
                mLoadingDialog = new LoadingView(context);
            mLoadingDialog.show();
            RequestParams params = new RequestParams("http://test.news-api.example/app/news/10018?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // An initial load always starts from the newest page, whatever cursor was saved
            // before.
            map.put("endDate", "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求待审批新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("待审批新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        // Replaces the whole list; together with initData below this resets any
                        // earlier paging.
                        newsPopItemList = newsPopInfo.getData();
                        //是否可以添加加载更多
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        if (newsPopItemList == null) {
                            newsPopItemList = new ArrayList<>();
                        }
                        int size = newsPopItemList.size();
                        if (size > 0) {
                            endDate = newsPopItemList.get(size - 1).date + "";
                        }
                        // Builds a new adapter over the fresh list, then reapplies night mode.
                        initData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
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

                @Override
                public void onFinished() {
                    // Dismisses the dialog whether the request succeeded, failed or was cancelled.
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            // When offline, only a toast is shown: the dialog has not been shown yet, so there is
            // nothing to dismiss.
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onViewCreated, so events stop reaching this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
