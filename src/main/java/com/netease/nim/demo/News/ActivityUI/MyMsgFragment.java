/*
 * Shows the signed-in user's message list as a pull-to-refresh list and opens a tapped message in
 * WebViewCanOpenAppActivity. When the view is created, the fragment registers for day/night
 * events, reads the saved night flag, wires the list, builds the adapter and runs a first load
 * behind a loading dialog. getData and onRefresh fetch the first page and rebuild the adapter
 * through initData; onLoadMore fetches the next page from the endDate cursor and appends it to
 * newsPopItemList. The three loaders post the same JSON body of user id, token and an endDate
 * parameter to one endpoint, and all share newsPopItemList, endDate, popAdapter and the night
 * flag.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Adapter.NewsSC_Adapter;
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

/**
 *  我的消息页面
 */

public class MyMsgFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Shows the empty-list message, and is cleared to an empty string at the start of every load
     * that has a connection.
     */
    @org.xutils.view.annotation.ViewInject(R.id.txt_n_d)
    private TextView txtNoData;
    @ViewInject(R.id.xlis)
    private XListView xListView;
    /**
     * The host activity, captured in init; the colour lookups, intents, adapter and toasts all use
     * it, so it must be set before initView and initData run.
     */
    private Activity context;
    private NewsSC_Adapter popAdapter;
    /**
     * The last successfully parsed response page, kept for its paging fields.
     */
    private NewsPopInfo newsPopInfo;
    /**
     * Starts from the saved IS_NIGHT preference and is then changed by IsNight events.
     */
    private boolean isNight = false;
    /**
     * Cursor for paging: the addDate of the last item received, or empty before any item has
     * arrived; onLoadMore sends it while the first-page loaders always send an empty value.
     */
    private String endDate = "";
    /**
     * Rows behind the adapter; first-page loads replace it with the response's data list, and
     * loading more appends to it.
     */
    private List<NewsPopItem> newsPopItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msglist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check stops a second registration when the view is created again for the same
        // fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read before initData, because initData calls initNight, which applies this flag to the
        // first adapter.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Order matters: init captures context, initView wires the list, initData creates
        // popAdapter and colours the screen, and only then does getData start the request whose
        // callbacks use all of these.
        init();
        initView();
        initData();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the register done in onViewCreated so that the bus no longer delivers IsNight
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // A request still running would close the dialog after the screen's window is gone.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }



    /**
     * 监听日间夜间模式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight isNightEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so initNight can touch the views
        // directly.
        isNight = isNightEvent.isNight();
        initNight();
    }

    /**
     * Sets the list background, the empty-text colour and the adapter's night flag to one of two
     * colour pairs; it needs popAdapter to be non-null, which initData guarantees before its first
     * call.
     */
    private void initNight() {
        if (isNight) {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtNoData.setTextColor(ContextCompat.getColor(context,R.color.white));
            popAdapter.setNight(true);
        } else {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            txtNoData.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));
            popAdapter.setNight(false);
        }
        // Redraws the rows that are already shown so that they pick up the adapter's new night
        // flag.
        popAdapter.notifyDataSetChanged();
    }

    @Override
    protected void init() {
        super.init();
        // Must run before initView and initData, which both read context.
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        xListView.setDividerHeight(0);
        // Loading more stays off until a response reports further pages.
        xListView.setPullLoadEnable(false);
        // Makes this fragment receive the list's onRefresh and onLoadMore callbacks.
        xListView.setXListViewListener(this);
        //列表item监听
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取item对象
                NewsPopItem popItem = (NewsPopItem) parent.getAdapter().getItem(position);
                // The row object comes from the list's own adapter rather than from
                // newsPopItemList, so positions match whatever adapter the list really holds.
                if (popItem != null) {
                    Intent intent = new Intent(context, WebViewCanOpenAppActivity.class);
                    //有类型时按类型打开data，否则打开url
                    if (!StringUtils.isEmpty(popItem.type)) {
                        // Maps the message type to the viewer's integer type: "1" gives 4, "2"
                        // gives 2 and "3" gives 3; any other non-empty type sends no type extra
                        // but still opens data with target.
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
                            default:
                                break;
                        }
                        // Adds "?inApp=true" to the cleaned data value, so data "a/b" becomes
                        // "a/b?inApp=true"; a data value that already has a query string would end
                        // up with a second '?'.
                        intent.putExtra("url", StringUtils.removeAnyTypeStr(popItem.data) + "?inApp=true");
                        intent.putExtra("target", popItem.target);
                        // Request code 1 is used for both branches.
                        startActivityForResult(intent, 1);
                    } else {
                        // Messages without a type open their url field instead, with no type or
                        // target extras.
                        intent.putExtra("url", StringUtils.removeAnyTypeStr(popItem.url) + "?inApp=true");
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Keeps the adapter from being given null, because the response handlers assign
        // newsPopInfo.getData() to this field.
        if (newsPopItemList == null) {
            newsPopItemList = new ArrayList<>();
        }
        // A new adapter is built on each call, so after a first-page load the list shows the
        // freshly assigned newsPopItemList.
        popAdapter = new NewsSC_Adapter(context, newsPopItemList);
        xListView.setAdapter(popAdapter);
        // Colours the new adapter for the current mode, since a fresh adapter does not carry the
        // night flag of the old one.
        initNight();
    }

    /**
     * 下啦刷新
     */
    @Override
    public void onRefresh() {
        // With no connection, the else branch stops the refresh spinner at once and shows the
        // network error.
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            //开启网络请求
            RequestParams params = new RequestParams("http://test.news-app.example/app/news/10029?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // An empty endDate asks for the first page, the same request that getData sends.
            map.put("endDate", "");
            to.params = map;
            // The body is the HttpTo serialised as JSON, carrying base (uid and token) and params
            // (endDate).
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求我的消息列表参数", ">>" + JSONObject.toJSONString(map));
            // xUtils delivers the callback methods on the main thread, which is why they update
            // the views directly.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("我的消息列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // Only a base code of "000" is treated as success; any other code shows the
                    // server's msg and leaves the list as it was.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        // The page body is the params string of the response, parsed into
                        // NewsPopInfo.
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        newsPopItemList = newsPopInfo.getData();
                        // More pages exist when pageNo + 1 is below totalPage: pageNo 0 with
                        // totalPage 3 enables loading more, while pageNo 2 with totalPage 3
                        // disables it.
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        // A page with no data array is treated as an empty list so that the size
                        // check below works.
                        if (newsPopItemList == null) {
                            newsPopItemList = new ArrayList<>();
                        }
                        int size = newsPopItemList.size();
                        if (size > 0) {
                            // The last row's addDate becomes the cursor for the next onLoadMore;
                            // if addDate is null, the concatenation stores the text "null".
                            endDate = "" + newsPopItemList.get(size - 1).addDate;
                        } else {
                            // An empty first page shows the no-data text, while the list is still
                            // rebuilt empty.
                            txtNoData.setText("快讯尚未抵达");
                        }
                        // Rebuilds the adapter from the new list and applies night mode again.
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
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the pull-to-refresh header always
                    // closes.
                    xListView.stopRefresh();
                }
            });
        }else{
            xListView.stopRefresh();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * 上啦加载
     */
    @Override
    public void onLoadMore() {
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            //开启网络请求
            RequestParams params = new RequestParams("http://test.news-app.example/app/news/10029?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // Sends the cursor taken from the last item of the previous page.
            map.put("endDate", endDate);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("我的消息列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        // Held in a local variable rather than the field, so the new page is
                        // appended instead of replacing what is shown.
                        List<NewsPopItem> list = newsPopInfo.getData();
                        if (newsPopInfo.totalPage > newsPopInfo.pageNo + 1) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // An empty page leaves endDate unchanged, so the next load repeats the
                        // same cursor.
                        int size = list.size();
                        if (size > 0) {
                            endDate = "" + list.get(size - 1).addDate;
                        }

                        // popAdapter is normally set by initData before any load can start.
                        if (popAdapter == null) {
                            popAdapter = new NewsSC_Adapter(context, newsPopItemList);
                            xListView.setAdapter(popAdapter);
                        } else {
                            // Adds the new rows to the end of the shown list in response order.
                            for (NewsPopItem item : list) {
                                newsPopItemList.add(item);
                            }
                            // Redraws the list so that the appended rows appear below the existing
                            // ones.
                            popAdapter.notifyDataSetChanged();
                        }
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
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Always closes the load-more footer, whatever the outcome of the request.
                    xListView.stopLoadMore();
                }
            });
        }else{
            // Without a connection, the footer is closed straight away and no request is sent.
            xListView.stopLoadMore();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * 网络请求数据
     */
    @Override
    protected void getData() {
        super.getData();
        if (ToolsUtils.isConnectInternet(context)) {
            txtNoData.setText("");
            // One dialog is created lazily and reused by later first loads.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context);
            }
            // Shown before the request starts; onFinished dismisses it whatever the outcome.
            mLoadingDialog.show();
            //开启网络请求
            RequestParams params = new RequestParams("http://test.news-app.example/app/news/10029?ver=1.0");
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("endDate", "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求我的消息列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("我的消息列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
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
                            endDate = "" + newsPopItemList.get(size - 1).addDate;
                        } else {
                            txtNoData.setText("快讯尚未抵达");
                        }
                        // Same replacement path as onRefresh: a new adapter over the new list,
                        // coloured for the current mode.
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
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error and cancel alike, so the dialog opened in
                    // getData is always closed here.
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            // With no connection no dialog is shown, and the list keeps the empty adapter set up
            // in initData.
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

}
