/*
 * Shows one of two user lists fetched from the server, chosen by the integer "type" extra: 0 for
 * fans, 1 for users being followed, and any other value shows a message and closes the screen.
 * onCreate runs init, initView, initData and getData in that order, because initView needs type
 * from init to pick the endpoint url, and getData posts to that url. getData and pull-to-refresh
 * replace userList and rebuild the adapter through initData, while load-more appends rows and
 * sends endDate. A login-required response opens a LoginApp dialog whose clickOK starts the login
 * screen, and a successful login result reloads the list. EventBus follow-status events edit the
 * followed list in place.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Adapter.PeopleListAdapter;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.TellGZ_Status;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.xView.XListView;
import com.netease.nim.demo.main.activity.PeopleDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Implements LoginAppInterface so the login dialog created in each response handler can call back
 * into clickOK.
 */
@ContentView(R.layout.list_people)
public class MyFansAndFellowsActivity extends MyBaseActivity implements LoginApp.LoginAppInterface {
    private Context context;
    private Intent intent;

    /**
     * Holds the most recent login prompt so clickOK can dismiss it; stays null until a response
     * asks for login.
     */
    private LoginApp loginApp;
    /**
     * Set to this activity in init and handed to every LoginApp, so the dialog's confirm action
     * reaches clickOK.
     */
    private LoginApp.LoginAppInterface loginAppInterface;

    @ViewInject(R.id.x_list)
    private XListView xListView;

    /**
     * Recreated by each initData call, so it always wraps the current userList object; load-more
     * and the event handler only notify whichever adapter is current.
     */
    private PeopleListAdapter adapter;
    /**
     * Chosen in initView from type and empty before that; the first load, refresh and load-more
     * all post to it.
     */
    private String url = "";

    /**
     * Wall-clock milliseconds of the last successful response from any of the three requests;
     * load-more sends it as its "endDate" parameter.
     */
    private long endDate;
    /**
     * 0 selects fans and 1 selects followed users; a missing extra gives 0.
     */
    private int type;

    /**
     * Shared with the adapter: full loads replace it with a new list object, while load-more and
     * follow events mutate it in place.
     */
    private List<User> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        // initData has already bound an adapter to the empty list, so the view shows no rows until
        // this request succeeds.
        getData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        loginAppInterface = this;
        intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // Paired with the unregister in onDestroy; without it onMessageEvent never receives
        // TellGZ_Status events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        xListView.setDividerHeight(0);

        switch (type) {
            case 0: {
                url = "http://test.news-server.example/app/quan/10005?ver=1.0";
                txtTitle.setText("我的粉丝");
            }
            break;
            case 1: {
                url = "http://test.news-server.example/app/quan/10006?ver=1.0";
                txtTitle.setText("我的关注");
            }
            break;
            default: {
                ToolsUtils.showMsg(context, "未知数据类型!");
                finish();
            }
            break;
        }

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter the list view actually holds, so position is
                // resolved through that adapter rather than by indexing userList.
                User user = (User) parent.getAdapter().getItem(position);
                if (user != null) {
                    // userNum is normalized first; an empty result means there is no usable id, so
                    // a message is shown instead of opening the details screen.
                    String userNum = StringUtils.removeAnyTypeStr(user.userNum);
                    if ("".equals(userNum)) {
                        ToolsUtils.showMsg(context, "用户信息错误！");
                    } else {
                        Intent mIntent = new Intent(context, PeopleDetailsActivity.class);
                        mIntent.putExtra("userNum", userNum);
                        startActivity(mIntent);
                    }
                }
            }
        });

        // Refresh repeats getData's request without the loading dialog; onFinished runs after
        // success, error or cancel, so the pull indicator always stops once a request was sent.
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (ToolsUtils.isConnectInternet(context)) {
                    RequestParams params = new RequestParams(url);
                    BaseTo base = new BaseTo(MyFansAndFellowsActivity.this);
                    // UID and token come from shared preferences and default to empty strings when
                    // not stored.
                    base.uid = mSharedPreferences.getString("UID", "");
                    base.token = mSharedPreferences.getString("token", "");

                    HttpTo to = new HttpTo();
                    to.base = base;

                    // Only base is set, so the body carries no paging parameter and the server
                    // answers with the first page.
                    String toJson = JSONObject.toJSONString(to);
                    params.setBodyContent(toJson);
                    ToolsUtils.showLog("请求信息参数", ">>" + url);

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToolsUtils.showLog("信息返回结果", ">>" + result);
                            JSONObject jsonObjec = JSONObject.parseObject(result);

                            JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                            // "000" is the success code; any other code either requires login
                            // according to needLogin or carries a message in base.msg.
                            if ("000".equals(jsonStatus.getString("code"))) {
                                endDate = System.currentTimeMillis();

                                JSONObject jsonData = jsonObjec.getJSONObject("params");
                                // parseArray can yield null, for example when data is absent, so
                                // that case becomes an empty list.
                                userList = JSONArray.parseArray(jsonData.getString("data"), User.class);
                                if (userList == null) {
                                    userList = new ArrayList<>();
                                }
                                // A page of fewer than 5 users disables load-more: 3 users turns
                                // it off, while 5 or more turns it on.
                                if (userList.size() < 5) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }
                                // Rebinding is needed because userList now points at a new object,
                                // and the old adapter would keep showing the previous list.
                                initData();
                            } else if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                                loginApp = new LoginApp(context, 1, loginAppInterface);
                                loginApp.show();
                            } else {
                                ToolsUtils.showMsg(DemoCache.getContext(),
                                        jsonStatus.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Request failures only show a message; the current list is left as it
                            // was.
                            ToolsUtils.showMsg(context, R.string.err_data);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            xListView.stopRefresh();
                        }
                    });
                } else {
                    // No request is sent without a connection, so no callback will stop the
                    // indicator and it is stopped here.
                    xListView.stopRefresh();
                    ToolsUtils.showMsg(context, R.string.err_network);
                }
            }

            @Override
            public void onLoadMore() {
                if (ToolsUtils.isConnectInternet(context)) {
                    RequestParams params = new RequestParams(url);
                    BaseTo base = new BaseTo(MyFansAndFellowsActivity.this);
                    base.uid = mSharedPreferences.getString("UID", "");
                    base.token = mSharedPreferences.getString("token", "");

                    HttpTo to = new HttpTo();
                    to.base = base;

                    // Unlike refresh, the body includes endDate from the last successful response
                    // so the server can tell what has already been loaded.
                    Map<String, Object> map = new HashMap<>();
                    map.put("endDate", endDate);
                    to.params = map;

                    String toJson = JSONObject.toJSONString(to);
                    params.setBodyContent(toJson);
                    ToolsUtils.showLog("请求信息参数", ">>" + url);

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToolsUtils.showLog("信息返回结果", ">>" + result);
                            JSONObject jsonObjec = JSONObject.parseObject(result);

                            JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                            if ("000".equals(jsonStatus.getString("code"))) {
                                endDate = System.currentTimeMillis();

                                JSONObject jsonData = jsonObjec.getJSONObject("params");
                                List<User> userLists = JSONArray.parseArray(jsonData.getString("data"),
                                        User.class);
                                if (userLists == null) {
                                    userLists = new ArrayList<>();
                                }
                                // Appends in place so the existing adapter, which wraps this same
                                // list object, sees the new rows after notify.
                                userList.addAll(userLists);
                                adapter.notifyDataSetChanged();
                            } else if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                                loginApp = new LoginApp(context, 1, loginAppInterface);
                                loginApp.show();
                            } else {
                                ToolsUtils.showMsg(DemoCache.getContext(),
                                        jsonStatus.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToolsUtils.showMsg(context, R.string.err_data);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            xListView.stopLoadMore();
                        }
                    });
                } else {
                    xListView.stopLoadMore();
                    ToolsUtils.showMsg(context, R.string.err_network);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Guard for the first call from onCreate and for any path that left the list null.
        if (userList == null) {
            userList = new ArrayList<>();
        }
        // A new adapter is bound each time so it references the current userList object.
        adapter = new PeopleListAdapter(context, userList);
        xListView.setAdapter(adapter);
    }

    /**
     * xUtils binds this method to the back button through the annotation; only that id is handled.
     */
    @Event(value = {R.id.img_btn_left})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void clickOK(int sel) {
        // The sel argument is not used: the login screen always gets sel 1 and request code 1,
        // which onActivityResult matches.
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, 1);
        // The dialog is dismissed after the login screen is started.
        if (loginApp != null) {
            loginApp.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 reloads the list; cancelling login leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    getData();
                }
                break;
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (ToolsUtils.isConnectInternet(context)) {
            // The loading dialog is created once and reused on later reloads, such as the one
            // after login.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(context);
            }
            mLoadingDialog.show();

            RequestParams params = new RequestParams(url);
            BaseTo base = new BaseTo(this);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = mSharedPreferences.getString("token", "");

            HttpTo to = new HttpTo();
            to.base = base;

            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求信息参数", ">>" + url);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("信息返回结果", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);

                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        endDate = System.currentTimeMillis();

                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        userList = JSONArray.parseArray(jsonData.getString("data"), User.class);
                        if (userList == null) {
                            userList = new ArrayList<>();
                        }
                        if (userList.size() < 5) {
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }
                        // Same rebinding as in refresh, because userList was replaced by a new
                        // object.
                        initData();
                    } else if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                        loginApp = new LoginApp(context, 1, loginAppInterface);
                        loginApp.show();
                    } else {
                        ToolsUtils.showMsg(DemoCache.getContext(),
                                jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the loading dialog closes whatever
                    // the outcome.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TellGZ_Status event) {
        if (event != null) {
            // Follow changes only affect the followed list; the fans list ignores these events.
            if (type == 1) {
                // An unfollow removes the first user whose normalized userNum matches the event's
                // user, through the iterator so the list can be changed during the loop; no match
                // leaves the list unchanged.
                if (!event.fellow) {
                    for (Iterator<User> iter = userList.iterator(); iter.hasNext(); ) {
                        User user = iter.next();
                        if (StringUtils.removeAnyTypeStr(user.userNum).equals(
                                StringUtils.removeAnyTypeStr(event.user.userNum))) {
                            iter.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A follow appends the event's user at the end without checking for
                    // duplicates, so a user already present would appear twice.
                    userList.add(event.user);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
