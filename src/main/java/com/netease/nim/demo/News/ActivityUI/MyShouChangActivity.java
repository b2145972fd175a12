/*
 * Shows a paged list of news items fetched from a server and opens a tapped item in an in-app web
 * view. onCreate binds an adapter to the shared item list, then calls getData for the first page.
 * Pull-to-refresh (onRefresh) repeats that first-page request. onLoadMore sends the last item's
 * addDate as a cursor and appends the next page to the same list. All three requests post the same
 * JSON envelope carrying uid and token from shared preferences, and treat base.code "000" as
 * success. Returning from the web view with RESULT_OK reloads the first page.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Adapter.NewsSC_Adapter;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsPopInfo;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.xView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Registered as the XListView listener in initView, so the list calls back into onRefresh and
 * onLoadMore.
 */
public class MyShouChangActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Set in init before any view or network work, because the adapter, intents and toasts all use
     * it.
     */
    private Activity context;
    // addDate of the last loaded item, sent as the paging cursor
    private String endDate = "";
    /**
     * Backing list for the adapter. A first-page load replaces it with a new list and rebuilds the
     * adapter through initData, while load-more appends to it in place.
     */
    private List<NewsPopItem> newsPopItemList = new ArrayList<>();

    @ViewInject(R.id.img_btn_left)
    private ImageView imgLeft;
    @ViewInject(R.id.xlis)
    private XListView xListView;
    @ViewInject(R.id.txt_n_d)
    private TextView txtNoData;

    /**
     * Last parsed page envelope; its totalPage and pageNo decide whether pull-to-load-more stays
     * enabled.
     */
    private NewsPopInfo newsPopInfo;
    private NewsSC_Adapter popAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.shoucanglist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected void init() {
        super.init();
        this.context = MyShouChangActivity.this;
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("收藏");
        txtTitle.setTypeface(DemoCache.typeface);
        imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);

        xListView.setDividerHeight(0);
        // Load-more stays off until a successful response shows that more pages remain.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read through the adapter the list reports, so the position matches
                // what is drawn even after the adapter is replaced.
                NewsPopItem popItem = (NewsPopItem) adapterView.getAdapter().getItem(i);
                if (popItem != null) {
                    Intent intent = new Intent(context, WebViewCanOpenAppActivity.class);
                    // Maps the item's string type to the numeric type extra for the web view: "1"
                    // becomes 4, "2" and "3" pass through. Any other type adds no type extra.
                    switch (popItem.type) {
                        case "1":
                            intent.putExtra("type", 4);
                            break;
                        case "2":
                            intent.putExtra("type", 2);
                            break;
                        case "3":
                            intent.putExtra("type", 3);
                            break;
                    }
                    // The item's data is cleaned by removeAnyTypeStr and then gets the inApp=true
                    // query suffix appended.
                    intent.putExtra("url", StringUtils.removeAnyTypeStr(popItem.data) + "?inApp=true");
                    intent.putExtra("target", popItem.target);
                    // Request code 1 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (newsPopItemList == null) {
            newsPopItemList = new ArrayList<>();
        }
        popAdapter = new NewsSC_Adapter(context, newsPopItemList);
        xListView.setAdapter(popAdapter);
    }

    @Event(value = {R.id.img_btn_left})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection, stopRefresh is still called so the pull header does not stay
        // spinning.
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            String url = "https://api.example/app/news/10013?ver=1.0";
            RequestParams requestParams = new RequestParams(url);
            BaseTo baseTo = new BaseTo(context);
            HttpTo httpTo = new HttpTo();
            baseTo.uid = mSharedPreferences.getString("UID", "");
            // The stored token passes through removeAnyTypeStr before being sent; uid is sent as
            // stored, with an empty string as the default.
            baseTo.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            httpTo.base = baseTo;

            Map<String, Object> mapParams = new HashMap<>();
            // An empty endDate asks for the first page, the same request getData sends.
            mapParams.put("endDate", "");
            httpTo.params = mapParams;
            String jsonStr = JSONObject.toJSONString(httpTo);
            requestParams.setBodyContent(jsonStr);
            ToolsUtils.showLog("请求收藏新闻列表参数", ">>" + JSONObject.toJSONString(mapParams));
            // xUtils delivers these callbacks on the main thread, which is why they can update
            // views directly.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ToolsUtils.showLog("收藏新闻列表返回", ">>" + s);
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    JSONObject statusObject = jsonObject.getJSONObject("base");
                    // Only code "000" is treated as success; any other code shows the server's msg
                    // and leaves the list untouched.
                    if ("000".equals(statusObject.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObject.getString("params"), NewsPopInfo.class);
                        newsPopItemList = newsPopInfo.getData();
                        // Works as if pageNo is zero-based. With totalPage 3 and pageNo 0, 3 > 1
                        // enables load-more; with pageNo 2, 3 > 3 fails and disables it.
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        // A missing data array is normalised to an empty list so size() and the
                        // adapter never see null.
                        if (newsPopItemList == null) {
                            newsPopItemList = new ArrayList<>();
                        }
                        int size = newsPopItemList.size();
                        if (size > 0) {
                            // Stores the last item's addDate as the cursor for the next
                            // onLoadMore.
                            endDate = newsPopItemList.get(size - 1).addDate + "";
                        } else {
                            txtNoData.setText("暂无数据");
                        }
                        // Rebuilds the adapter on the new list. Without this, the old adapter
                        // would keep pointing at the previous list object.
                        initData();
                    } else {
                        ToolsUtils.showMsg(context, statusObject.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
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
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            String url = "https://api.example/app/news/10013?ver=1.0";
            RequestParams requestParams = new RequestParams(url);
            BaseTo baseTo = new BaseTo(context);
            HttpTo httpTo = new HttpTo();
            baseTo.uid = mSharedPreferences.getString("UID", "");
            baseTo.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            httpTo.base = baseTo;

            Map<String, Object> mapParams = new HashMap<>();
            // Sends the cursor saved from the previous page. If no page has loaded yet, it is
            // still the initial empty string.
            mapParams.put("endDate", endDate);
            httpTo.params = mapParams;
            String jsonStr = JSONObject.toJSONString(httpTo);
            requestParams.setBodyContent(jsonStr);
            ToolsUtils.showLog("请求收藏新闻列表参数", ">>" + JSONObject.toJSONString(mapParams));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ToolsUtils.showLog("收藏新闻列表返回", ">>" + s);
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    JSONObject statusObject = jsonObject.getJSONObject("base");
                    if ("000".equals(statusObject.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObject.getString("params"), NewsPopInfo.class);
                        // Kept in a separate local so the page can be appended to newsPopItemList
                        // instead of replacing it.
                        List<NewsPopItem> newsList = newsPopInfo.getData();
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        if (newsList == null) {
                            newsList = new ArrayList<>();
                        }
                        int size = newsList.size();
                        if (size > 0) {
                            // The cursor only advances when the page has items; an empty page
                            // keeps the previous endDate.
                            endDate = newsList.get(size - 1).addDate + "";
                        }
                        if (popAdapter == null) {
                            popAdapter = new NewsSC_Adapter(context, newsPopItemList);
                            xListView.setAdapter(popAdapter);
                        } else {
                            // Appends in place to the same list object the adapter holds, then
                            // notifies it, so scroll position is kept.
                            for (NewsPopItem item : newsList) {
                                newsPopItemList.add(item);
                            }
                            popAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToolsUtils.showMsg(context, statusObject.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    xListView.stopLoadMore();
                }
            });
        } else {
            // Without a connection, the footer is stopped here because no callback will run.
            xListView.stopLoadMore();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            // The dialog is created once and reused on later calls, for example after returning
            // from the web view.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context, "加载中...", null);
            }
            mLoadingDialog.show();
            String url = "https://api.example/app/news/10013?ver=1.0";
            RequestParams requestParams = new RequestParams(url);
            BaseTo baseTo = new BaseTo(context);
            HttpTo httpTo = new HttpTo();
            baseTo.uid = mSharedPreferences.getString("UID", "");
            baseTo.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            httpTo.base = baseTo;

            Map<String, Object> mapParams = new HashMap<>();
            mapParams.put("endDate", "");
            httpTo.params = mapParams;
            String jsonStr = JSONObject.toJSONString(httpTo);
            requestParams.setBodyContent(jsonStr);
            ToolsUtils.showLog("请求收藏新闻列表参数", ">>" + JSONObject.toJSONString(mapParams));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ToolsUtils.showLog("收藏新闻列表返回", ">>" + s);
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    JSONObject statusObject = jsonObject.getJSONObject("base");
                    if ("000".equals(statusObject.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObject.getString("params"), NewsPopInfo.class);
                        // Replaces the list reference; initData below then binds a new adapter to
                        // it.
                        newsPopItemList = newsPopInfo.getData();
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
                            endDate = newsPopItemList.get(size - 1).addDate + "";
                        } else {
                            // Shows the empty-state text only when the first page has no items;
                            // every request start clears it.
                            txtNoData.setText("暂无数据");
                        }
                        initData();
                    } else {
                        ToolsUtils.showMsg(context, statusObject.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Dismisses on every outcome. The dialog always exists here because it was
                    // shown before the request was posted.
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            // The offline branch shows no dialog, so nothing needs dismissing.
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

}
