/*
 * Shows a pull-to-refresh list of news items fetched from a news endpoint and opens the detail
 * screen for a tapped item or for the item named in the main activity's stored JSON. After the
 * view is created, the fragment sets up its context, listeners and adapter in that order, then
 * loads the first page. Each full load replaces newsPopItemList and rebuilds the adapter.
 * Load-more sends the last item's date back as a cursor and appends the results. Night mode comes
 * from preferences at start and from IsNight events afterward, and both paths repaint the list the
 * same way.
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
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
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
import com.netease.nim.demo.main.activity.MainActivity;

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
 * 预览资讯
 */
public class YL_Fragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Both views are bound by xUtils injection, presumably in the base fragment, so they are null
     * until that happens and must not be touched earlier.
     */
    @ViewInject(R.id.xlis)
    private XListView xListView;
    @ViewInject(R.id.yl_btn)
    private Button btnYL;

    /**
     * Rebuilt by every initData call; initNight and onLoadMore use it, so initData must run before
     * either.
     */
    private NewsDspAdapter popAdapter;//adapter
    private NewsPopInfo newsPopInfo;//资讯集合
    /**
     * Holds the current rows. Full loads replace this reference, and load-more appends to it in
     * place.
     */
    private List<NewsPopItem> newsPopItemList = new ArrayList<>();//资讯集合
    private boolean isNight = false;
    /**
     * Paging cursor: the date of the last item received, sent by onLoadMore; full loads send an
     * empty string instead. It is only overwritten when a response has at least one item.
     */
    private String endDate = "";
    /**
     * Set in init and used by the listeners, the adapter, the colour lookups and messages, so init
     * has to run before the other setup steps.
     */
    private Activity context;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xl, container, false);
        return view;
    }

    /**
     * The EventBus check avoids a second registration if the view is created again while the
     * fragment instance survives.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The saved flag sets the starting theme; initData then applies it through initNight.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);

        // Order matters: init supplies context, initView wires the list, initData creates the
        // adapter that initNight needs, and getData fills it.
        init();
        initView();
        initData();
        getData();
    }

    protected void init() {
        super.init();
        context = getActivity();
    }

    protected void initView() {
        super.initView();

        // Pull-to-load stays off until a response reports more pages than the current one.
        xListView.setDividerHeight(0);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the list's own adapter, which can differ from popAdapter if
                // XListView wraps it with header or footer views. A null row, such as a header
                // position, is ignored.
                NewsPopItem pop = (NewsPopItem) parent.getAdapter().getItem(position);
                if (pop != null) {
                    Intent intent = new Intent(context, NewsCheckActivity.class);
                    intent.putExtra("obj", pop.targetId);
                    // Only the type "newsChain" maps to detail type 3, and every other value,
                    // including null, opens as plain news with type 4.
                    if ("newsChain".equals(pop.type)) {
                        intent.putExtra("type", 3);//资讯链
                    } else {
                        intent.putExtra("type", 4);//资讯
                    }
                    startActivity(intent);
                }
            }
        });

        btnYL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The JSON comes from a static field on MainActivity, cleaned by StringUtils. An
                // empty result does nothing, and so does a JSON object without "type".
                String json = StringUtils.removeAnyTypeStr(MainActivity.mainActivity.json);
                if (!"".equals(json)) {
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    if (jsonObject.containsKey("type")) {
                        String inType = StringUtils.removeAnyTypeStr(jsonObject.getString("type"));
                        // Only the two preview types launch the detail screen, passing the
                        // matching id key as "obj". Any other type is silently ignored.
                        if ("newsChainPreview".equals(inType)) {//预览资讯链
                            Intent intent = new Intent(YL_Fragment.this.context, NewsCheckActivity.class);
                            intent.putExtra("obj", StringUtils.removeAnyTypeStr(jsonObject.getString("newsChainId")));
                            intent.putExtra("type", 3);
                            startActivity(intent);
                        } else if ("newsPreview".equals(inType)) {//预览资讯
                            Intent intent = new Intent(YL_Fragment.this.context, NewsCheckActivity.class);
                            intent.putExtra("obj", StringUtils.removeAnyTypeStr(jsonObject.getString("newsId")));
                            intent.putExtra("type", 4);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called at setup and again after each successful full load. It swaps in a new adapter over
     * whatever newsPopItemList currently references, instead of notifying the old one.
     */
    protected void initData() {
        super.initData();
        // A successful response may carry null data, so the list is guaranteed non-null before
        // being handed to the adapter.
        if (newsPopItemList == null) {
            newsPopItemList = new ArrayList<>();
        }
        popAdapter = new NewsDspAdapter(context, newsPopItemList);

        xListView.setAdapter(popAdapter);

        initNight();
    }

    /**
     * Runs on the main thread because initNight touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {//昼夜间模式
        isNight = event.isNight();
        initNight();
    }

    /**
     * Sets the list background and the adapter's night flag together, then notifies so already
     * visible rows redraw with the new colours.
     */
    private void initNight() {
        if (isNight) {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            popAdapter.setNight(true);
        } else {
            xListView.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            popAdapter.setNight(false);
        }
        popAdapter.notifyDataSetChanged();
    }

    /**
     * Only request code 1 with RESULT_OK triggers a full reload; cancelled results keep the
     * current list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    /**
     * First-page load with a blocking loading dialog. Without a connection it only shows a network
     * error and leaves the list unchanged.
     */
    protected void getData() {
        super.getData();
        if (ToolsUtils.isConnectInternet(context)) {
            // The dialog is created once and reused across later reloads.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context);
            }
            mLoadingDialog.show();

            RequestParams params = new RequestParams("https://api.example/app/news/10021?ver=1.0");
            BaseTo base = new BaseTo(context);//请求参数base
            HttpTo to = new HttpTo();
            // Every request body wraps a base object carrying the stored UID and cleaned token,
            // alongside a params map.
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // An empty endDate requests the newest page.
            map.put("endDate", "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);

            ToolsUtils.showLog("请求预览新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    ToolsUtils.showLog("预览新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // The server signals success with base.code "000"; any other code shows the
                    // server's msg and keeps the old list.
                    if ("000".equals(jsonStatus.getString("code"))) {//正常返回
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        newsPopItemList = newsPopInfo.getData();
                        // The cursor is cleared first so an empty first page does not keep a stale
                        // date from an earlier list.
                        endDate = "";
                        // pageNo is compared as zero-based: with totalPage 3, pageNo 0 gives 3 > 1
                        // and enables load-more, while pageNo 2 gives 3 > 3 and disables it.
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
                            // The last row's date becomes the next cursor; for example, three
                            // items make index 2's date the value sent by onLoadMore.
                            endDate = newsPopItemList.get(size - 1).date + "";
                        }
                        initData();
                    } else {//返回错误
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                public void onError(final Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                // This runs after success or error, so the dialog is always dismissed; on that
                // path mLoadingDialog was already shown above.
                public void onFinished() {
                    mLoadingDialog.dismiss();
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * Same request and handling as getData, but uses the list's refresh header instead of the
     * dialog. It does not clear endDate before parsing.
     */
    @Override
    public void onRefresh() {//刷新
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("https://api.example/app/news/10021?ver=1.0");
            BaseTo base = new BaseTo(context);//请求参数base
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            map.put("endDate", "");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);

            ToolsUtils.showLog("请求预览新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    ToolsUtils.showLog("预览新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {//正常返回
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
                            endDate = newsPopItemList.get(size - 1).date + "";
                        }
                        initData();
                    } else {//返回错误
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                public void onError(final Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                    // Stopping the refresh here covers success, server error and failure alike, so
                    // the header never stays spinning.
                    xListView.stopRefresh();
                }
            });
        } else {
            // Without a network the header is stopped immediately, since no callback will do it.
            xListView.stopRefresh();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * Fetches the page after the current last item and appends it, keeping existing rows and their
     * scroll position.
     */
    @Override
    public void onLoadMore() {//加载
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("https://api.example/app/news/10021?ver=1.0");
            BaseTo base = new BaseTo(context);//请求参数base
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            Map<String, Object> map = new HashMap<>();
            // Unlike the full loads, this sends the stored cursor.
            map.put("endDate", endDate);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);

            ToolsUtils.showLog("请求预览新闻列表参数", ">>" + JSONObject.toJSONString(map));
            x.http().post(params, new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    ToolsUtils.showLog("预览新闻列表返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {//正常返回
                        newsPopInfo = JSONObject.parseObject(jsonObjec.getString("params"), NewsPopInfo.class);
                        List<NewsPopItem> list = newsPopInfo.getData();
                        // The same zero-based page check decides whether another load-more is
                        // allowed after this page.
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
                            // Advances the cursor only when the new page has items; an empty page
                            // leaves endDate as it was.
                            endDate = list.get(size - 1).date + "";
                        }
                        if (popAdapter == null) {
                            popAdapter = new NewsDspAdapter(context, newsPopItemList);
                            xListView.setAdapter(popAdapter);
                        } else {
                            // New rows are added into the same list object that initData passed to
                            // the adapter, then the adapter is notified to show them.
                            for (NewsPopItem newsPopItem : list) {
                                newsPopItemList.add(newsPopItem);
                            }
                            popAdapter.notifyDataSetChanged();
                        }
                    } else {//返回错误
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                public void onError(final Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                public void onCancelled(Callback.CancelledException cex) {
                }

                public void onFinished() {
                    // Ends the footer's loading state on every outcome.
                    xListView.stopLoadMore();
                }
            });
        } else {
            xListView.stopLoadMore();
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated so the destroyed fragment stops receiving
        // IsNight events.
        EventBus.getDefault().unregister(this);
    }
}
