/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them. onCreate reads
 * the target userNum from the launching intent and sets up the title bar and pull-down refresh.
 * getData then posts a JSON body holding the stored UID, token and userNum, and on success parses
 * the returned user and ext objects into fields that initData renders. The follow button reads
 * ext.followed to choose between a confirmed unfollow and a direct follow. Both go through
 * menuSel, which on success broadcasts a TellGZ_Status event and reloads the profile. Server codes
 * that call for a login open a LoginApp prompt, and the login result triggers a reload.
 */
package com.netease.nim.demo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.EXT;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.TellGZ_Status;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.Buttoninterface;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.WarringSelDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.people_details_activity)
public class PeopleDetailsActivity extends MyBaseActivity implements LoginApp.LoginAppInterface {
    private Context context;
    @ViewInject(R.id.btn_enu)
    private TextView btnMenu;
    @ViewInject(R.id.txt_user_name)
    private TextView txtUserName;
    @ViewInject(R.id.txt_value_fs)
    private TextView txtFS;
    @ViewInject(R.id.sex_xb)
    private ImageView imgSex;
    @ViewInject(R.id.user_head)
    private HeadImageView headImageView;
    /**
     * Set only by a successful getData and null until then, so initData skips the name, avatar and
     * sex icon on the first pass.
     */
    private User user;
    /**
     * Read once from the "userNum" intent extra and sent in every request; because the request
     * maps build it with string concatenation, a missing extra is sent as the text "null".
     */
    private String userNum;
    private Intent intent;
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Holds the follow state and fan count from the last successful load; onViewClick refuses to
     * send a follow request while it is null.
     */
    private EXT ext;
    private WarringSelDialog warringSelDialog;
    private LoginApp loginApp;
    /**
     * Holds this activity as the LoginApp callback, so the dialog built in loginAg reports back to
     * clickOK here.
     */
    private LoginApp.LoginAppInterface listItemClikc;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before getData, because getData needs context and userNum.
        init();
        initView();
        getData(); }
    @Override protected void init() {
        super.init();
        listItemClikc = this;
        context = this;
        intent = getIntent();
        userNum = intent.getStringExtra("userNum"); }
    @Override protected void initView() {
        super.initView();
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        txtTitle.setText("用户详情");
        // Only pull-down is used, to reload the profile; pull-up loading is turned off.
        pullToRefreshLayout.setPullUpEnable(false);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                getData();
            }
            @Override
            public void onPullUpToRefresh() {
            }
        }); }
    @Override protected void initData() {
        super.initData();
        if(user != null){
            headImageView.loadBuddyAvatar(user.userNum);
            txtUserName.setText(StringUtils.removeAnyTypeStr(user.nickName));
            // Sex 1 gets the male icon; 2 and every other value get the female icon.
            if (user.sex == 1) {
                imgSex.setImageResource(R.drawable.nan);
            } else if (user.sex == 2) {
                imgSex.setImageResource(R.drawable.nv);
            } else {
                imgSex.setImageResource(R.drawable.nv); }}
        if(ext != null){
            String fs;
            // A count of 0 or below shows the placeholder text instead of a number; for example 12
            // fans shows "12".
            if (ext.fans > 0) {
                fs = ext.fans + "";
            } else {
                fs = "暂无";
            }
            txtFS.setText(fs);
            // followed is compared as cleaned text, so only the exact string "true" counts as
            // already followed.
            if("true".equals(StringUtils.removeAnyTypeStr(ext.followed))){
                btnMenu.setText("取消关注");}
            else
                btnMenu.setText("关	注");}}
    @Event({R.id.img_btn_left,R.id.btn_enu})
    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.btn_enu:
                // Without ext the current follow state is unknown, so the user is asked to refresh
                // and no request is sent.
                if(ext == null){
                    ToolsUtils.showMsg(context,"用户信息不存在，请刷新重试！");
                    break;}
                // For an already followed user, menuSel(true) runs only after OK in the
                // confirmation dialog; otherwise menuSel(false) sends the follow request at once.
                if("true".equals(StringUtils.removeAnyTypeStr(ext.followed))){
                    btnMenu.setText("取消关注");
                    warringSelDialog = new WarringSelDialog(context, "确定取消关注？", "确定", new Buttoninterface() {
                        @Override
                        public void clickOK(Object object) {
                            warringSelDialog.dismiss();
                            menuSel(true);
                        }
                        @Override
                        public void clickCancel(Object object) {
                            warringSelDialog.dismiss();
                        }
                    });
                    warringSelDialog.show();
                    break;}
                menuSel(false);
                break;}}
    @Override
    public void clickOK(int sel) {//登录
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel",1);
        startActivityForResult(intt,sel);
        if(loginApp != null)
            loginApp.dismiss();}
    private void loginAg(int sel){
        loginApp = new LoginApp(context, sel,listItemClikc);
        loginApp.show();}
    /**
     * Only a RESULT_OK return for request code 1 reloads the profile; every other result is
     * ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case 1:
                        getData();
                        break;}
                break;}}
    /**
     * isGZ true sends the unfollow request and false sends the follow request, each to its own
     * endpoint, with the same body shape as getData.
     */
    private void menuSel(final boolean isGZ){
        if(ToolsUtils.isConnectInternet(context)){
            // The loading dialog is created once and reused on later calls.
            if (null == mLoadingDialog) {
                mLoadingDialog = new LoadingView(context);}
            mLoadingDialog.show();
            String url;
            if(isGZ)
                url = "https://test.newsapp.example/app/quan/10003?ver=1.0";
            else
                url = "https://test.newsapp.example/app/quan/10002?ver=1.0";
            RequestParams params = new RequestParams(url);
            BaseTo base = new BaseTo(this);
            base.uid = mSharedPreferences.getString("UID","");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token",""));
            HttpTo to = new HttpTo();
            to.base = base;
            Map<String,Object> map = new HashMap<>();
            map.put("userNum",""+userNum);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            ToolsUtils.showLog(isGZ+"用户操作参数",">>"+JSONObject.toJSONString(map));
            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override public void onSuccess(String result) {
                    ToolsUtils.showLog("操作用户返回",">>"+result);JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if("000".equals(jsonStatus.getString("code"))){
                        TellGZ_Status tellGZ_status = new TellGZ_Status();
                        // fellow carries the new state: false after an unfollow (isGZ true) and
                        // true after a follow.
                        tellGZ_status.fellow = !isGZ;
                        tellGZ_status.user = user;
                        EventBus.getDefault().post(tellGZ_status);
                        // Reloads so the button text and fan count show the server's new state.
                        getData();}
                    else if(ToolsUtils.needLogin(jsonStatus.getString("code"))){
                        ToolsUtils.showMsg(context,"登录失效，请重新登录！");
                        loginAg(1);}
                    else
                        ToolsUtils.showMsg(context,jsonStatus.getString("msg"));}
                @Override public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context,R.string.err_data);}
                @Override public void onCancelled(CancelledException cex) {}
                // Runs after success, error or cancel alike, so the loading dialog closes whatever
                // the outcome.
                @Override public void onFinished() {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();} }});}
        else
            ToolsUtils.showMsg(context,R.string.err_network);}
    /**
     * Posts {base:{uid,token}, params:{userNum}} to the detail endpoint; when the code is "000",
     * params.user and params.ext are parsed into the fields and initData redraws the screen.
     */
    @Override protected void getData(){
        super.getData();
        if(ToolsUtils.isConnectInternet(context)){
            RequestParams params = new RequestParams("https://test.newsapp.example/app/quan/10001?ver=1.0");
            BaseTo base = new BaseTo(this);
            base.uid = mSharedPreferences.getString("UID","");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token",""));
            HttpTo to = new HttpTo();
            to.base = base;
            Map<String,Object> map = new HashMap<>();
            map.put("userNum",""+userNum);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            ToolsUtils.showLog("获取用户详情参数",">>"+JSONObject.toJSONString(map));
            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override public void onSuccess(String result) {
                    ToolsUtils.showLog("请求用户详情返回",">>"+result);JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if("000".equals(jsonStatus.getString("code"))){
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        user = JSONObject.parseObject(jsonData.getString("user"),User.class);
                        ext = JSONObject.parseObject(jsonData.getString("ext"),EXT.class);
                        initData();}
                    else if(ToolsUtils.needLogin(jsonStatus.getString("code"))){
                        ToolsUtils.showMsg(context,"登录失效，请重新登录！");
                        loginAg(1);}
                    else
                        ToolsUtils.showMsg(context,jsonStatus.getString("msg"));}
                @Override public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context,R.string.err_data);}
                @Override public void onCancelled(CancelledException cex) {}
                @Override public void onFinished() {
                    // Stops the pull-down spinner whatever the result, including for loads that no
                    // pull started.
                    pullToRefreshLayout.setRefreshing(false);}});}
        else
            ToolsUtils.showMsg(context,R.string.err_network);}}
