/*
 * Shows the signed-in user's profile screen: it fetches the user record from the server, fills the
 * header, age, sex icon and menu rows from it, and routes each row tap to another screen or to the
 * login flow. On view creation it registers for EventBus, reads the night flag, then getData posts
 * the stored uid and token and, on success, saves type, phone and uniqueId to Preferences before
 * initData renders them. Pull-down refresh, onResume (when the ReshMyINFO flag is true) and OK
 * results from child screens call getData again. WeChat binding runs showBindDialog, then a
 * ShareSDK callback, the handler, bindOtherAccount and another getData; unbinding runs doUnBind.
 * Logging out clears stored credentials and restarts the login screen in a new task.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.ChangeMineInfoActivity;
import com.netease.nim.demo.News.ActivityUI.ChangePwdActivity;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.News.ActivityUI.MyFansAndFellowsActivity;
import com.netease.nim.demo.News.ActivityUI.MyInfoSettingSelActivity;
import com.netease.nim.demo.News.ActivityUI.MyShouChangAndMsgActivity;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.EXT;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.TellGZ_Status;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.IsInstallWeChatOrAliPay;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.WarringDialog;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.activity.WelcomeActivity;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的信息
 */

public class MineInfoFragment extends BaseFragment implements WarringDialog.WarringDialogInterface, LoginApp.LoginAppInterface, PlatformActionListener {
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.user_head)
    private HeadImageView headImageView;
    @ViewInject(R.id.txt_user_name)
    private TextView txtUserName;
    @ViewInject(R.id.txt_gz_num)
    private TextView txtGZ_Num;
    @ViewInject(R.id.txt_fs_num)
    private TextView txtFS_Num;
    @ViewInject(R.id.txt_dsc)
    private TextView txtUserDSC;
    @ViewInject(R.id.txt_nl)
    private TextView txtUserNL;
    @ViewInject(R.id.rl_xgmm)
    private RelativeLayout rl_xgmm;
    @ViewInject(R.id.line_sz)
    private TextView txtLineSZ;
    @ViewInject(R.id.txt_line_sc)
    private TextView txtLineSC;
    @ViewInject(R.id.rl_sz)
    private RelativeLayout rlSZ;
    @ViewInject(R.id.rl_sclb)
    private RelativeLayout rlSC;
    @ViewInject(R.id.btn_update)
    private TextView btnUpdate;
    @ViewInject(R.id.btn_qhyf)
    private TextView btnQHYF;
    @ViewInject(R.id.btn_zx)
    private TextView btnZX;
    @ViewInject(R.id.rl_bind)
    private RelativeLayout rl_bind;
    @ViewInject(R.id.rl_bind2)
    private RelativeLayout rl_bind2;
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Host activity, set in init from getActivity(); every toast, dialog, intent and colour lookup
     * here uses it, so init must run before any of them.
     */
    private Activity context;
    /**
     * Null until a getData response carries a user; onViewClick treats null as not logged in, and
     * initData reads it without a null check.
     */
    private User user;
    @ViewInject(R.id.sex_xb)
    private ImageView imgSex;
    private final boolean isD = false;
    /**
     * Seeded from the IS_NIGHT preference in onViewCreated and replaced by each IsNight event;
     * initNight picks the colour set from it.
     */
    private boolean isNight = false;
    /**
     * Last parsed follow/fan counts from getGZ_Data; only used to fill the two count labels.
     */
    private EXT ext;
    /**
     * Logout confirmation, created on the first btn_zx tap and reused afterwards; dialogOK and
     * dialogDiss dismiss it.
     */
    private WarringDialog warringDialog;
    private WarringDialog.WarringDialogInterface warringDialogInterface;
    /**
     * Re-login prompt, built anew each time a response asks for login; clickOK dismisses it.
     */
    private LoginApp loginApp;
    private LoginApp.LoginAppInterface loginAppInterface;
    /**
     * Written by onComplete just before it posts to the handler, which reads the token and user id
     * from it.
     */
    PlatformDb db;
    @ViewInject(R.id.txt_update_point1)
    private TextView txt_update_point1;
    @ViewInject(R.id.txt_update_point2)
    private TextView txt_update_point2;
    @ViewInject(R.id.llyt_card_bg)
    private LinearLayout llyt_card_bg;
    @ViewInject(R.id.llyt_all_bg)
    private LinearLayout llyt_all_bg;
    @ViewInject(R.id.tv_collectlist)
    private TextView tv_collectlist;
    @ViewInject(R.id.tv_changemsg)
    private TextView tv_changemsg;
    @ViewInject(R.id.tv_333)
    private TextView tv_333;
    @ViewInject(R.id.sz3)
    private TextView sz3;
    @ViewInject(R.id.sz4)
    private TextView sz4;
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.rlty_card_bg)
    private RelativeLayout rlty_card_bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must provide every id injected above; xUtils fills those fields, and the
        // methods below use them without null checks.
        return inflater.inflate(R.layout.my_info_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class is expected to perform the @ViewInject injection here, so init, initView
        // and initNight must come after this call.
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, and the fragment can create its
        // view again while still registered, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        init();
        initView();
        // Writing false before the first resume means onResume does not start a second request on
        // top of the getData call that follows.
        mEditor.putBoolean("ReshMyINFO", false);
        mEditor.commit();
        getData();
        // Runs last because it needs context from init and the injected views.
        initNight();
    }

    @Override
    protected void init() {
        // Only stores references; the two interface fields point to this fragment so the dialogs
        // can call dialogOK, dialogDiss and clickOK back.
        super.init();
        context = getActivity();
        warringDialogInterface = this;
        loginAppInterface = this;
    }

    @Override
    protected void initView() {
        super.initView();
        // Clears every profile label and hides the type-dependent buttons and rows, so nothing
        // stale shows until initData runs with fresh server data.
        txtTitle.setText("个人信息");
        txtTitle.setTypeface(DemoCache.typeface);
        ivRight.setVisibility(View.GONE);
        txtUserName.setText("");
        txtUserDSC.setText("");
        txtUserNL.setText("");
        txtFS_Num.setText("");
        btnUpdate.setVisibility(View.GONE);
        btnQHYF.setVisibility(View.GONE);
        btnZX.setVisibility(View.GONE);
        txtLineSZ.setVisibility(View.GONE);
        rlSZ.setVisibility(View.GONE);
        imgSex.setImageBitmap(null);
        // Only pull-down is used; it simply calls getData, whose onFinished stops the spinner.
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight isNight) {
        // Night mode can change while this screen exists, so the event both stores the flag and
        // recolours the views at once.
        this.isNight = isNight.isNight();
        initNight();
    }

    private void initNight() {
        // Both branches touch the same set of views, so any view added to one branch needs its
        // counterpart in the other, or it keeps the previous mode's colours.
        if (isNight) {
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            ivLeft.setImageResource(R.drawable.news_menu_left_night);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtUserName.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtGZ_Num.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtFS_Num.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_collectlist.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_changemsg.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtUserDSC.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtUserNL.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_333.setTextColor(ContextCompat.getColor(context, R.color.white));
            sz3.setTextColor(ContextCompat.getColor(context, R.color.white));
            llyt_card_bg.setBackgroundResource(R.drawable.m_bg_x_night);
            llyt_all_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));

        } else {
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            ivLeft.setImageResource(R.drawable.news_menu_left);
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtUserName.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtGZ_Num.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtFS_Num.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_collectlist.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_changemsg.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtUserDSC.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtUserNL.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_333.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            sz3.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            llyt_card_bg.setBackgroundResource(R.drawable.m_bg_x);
            llyt_all_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing key counts as true and triggers a refresh; autoRefresh shows the spinner and
        // fires onPullDownToRefresh, which calls getData.
        if (mSharedPreferences.getBoolean("ReshMyINFO", true)) {
            pullToRefreshLayout.autoRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TellGZ_Status tellGZStatus) {//关注取消关注发送通知后重新获取粉丝关注信息
        // Only the follow/fan counts are refetched, not the whole profile.
        getGZ_Data();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; after this no IsNight or TellGZ_Status
        // events reach the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called only from getData's success path after user has been set; it reads user fields
     * directly, so calling it with user null would throw.
     */
    @Override
    protected void initData() {
        super.initData();
        txtUserName.setText(StringUtils.removeAnyTypeStr(user.nickName));
        // Sex code 1 selects the nan drawable; any other value, including 2 and unknown codes,
        // selects nv.
        if (user.sex == 1) {
            imgSex.setImageResource(R.drawable.nan);
        } else if (user.sex == 2) {
            imgSex.setImageResource(R.drawable.nv);
        } else {
            imgSex.setImageResource(R.drawable.nv);
        }
        // Type 1 accounts get the update and switch buttons and lose the logout button and the
        // settings, collection, bind and password rows; every other type gets the reverse. The
        // same type 1 check blocks the head, password and settings taps in onViewClick.
        if (user.type == 1) {
            btnUpdate.setVisibility(View.VISIBLE);
            btnQHYF.setVisibility(View.VISIBLE);
            btnZX.setVisibility(View.GONE);
            txtLineSZ.setVisibility(View.GONE);
            rlSZ.setVisibility(View.GONE);
            rlSC.setVisibility(View.GONE);
            txtLineSC.setVisibility(View.GONE);
            rl_bind.setVisibility(View.GONE);
            rl_bind2.setVisibility(View.GONE);
            rl_xgmm.setVisibility(View.GONE);
        } else {
            btnUpdate.setVisibility(View.GONE);
            btnQHYF.setVisibility(View.GONE);
            btnZX.setVisibility(View.VISIBLE);
            rlSC.setVisibility(View.VISIBLE);
            txtLineSC.setVisibility(View.VISIBLE);
            rl_xgmm.setVisibility(View.VISIBLE);

            // The click target opens OtherBindActivity with type 2 under request code 4, whose OK
            // result refreshes the screen through onActivityResult.
            if (StringUtil.isEmpty(user.phone)) {
                rl_bind.setVisibility(View.GONE);
                rl_bind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivityForResult(new Intent(context, OtherBindActivity.class).putExtra("type", 2), 4);

                    }
                });
            } else {
                rl_bind.setVisibility(View.GONE);
                sz3.setText("已绑定");
            }


            // The bind row's label, colours and click action are reset on every initData, so after
            // a bind or unbind followed by getData the row switches between the bind dialog and
            // the unbind dialog.
            if (StringUtil.isEmpty(user.uniqueId)) {
                rl_bind2.setVisibility(View.VISIBLE);
                sz4.setText("去绑定");
                sz4.setTextColor(Color.parseColor("#a4ccc4"));
                sz4.setBackgroundResource(R.drawable.bind_green_bg);

                rl_bind2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBindDialog();
                    }
                });
            } else {
                rl_bind2.setVisibility(View.VISIBLE);
                sz4.setText("已绑定");
                sz4.setTextColor(Color.parseColor("#ababab"));
                sz4.setBackgroundResource(R.drawable.bind_gray_bg);

                rl_bind2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnBindDialog();
                    }
                });
            }

        }
        // getAge may throw on a bad or missing birthday; both that case and a result of zero or
        // less display as 0 years, e.g. a result of -1 becomes 0.
        int age = 0;
        try {
            age = DateTimeUtil.getAge(user.birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (age <= 0) {
            age = 0;
        }
        txtUserNL.setText(age + "岁");
        //设置提示小红点
        String mPhone = Preferences.getUserPhone();
        String mAndroidNumber = Preferences.getUserUniqueid();
        if (StringUtils.isEmpty(mPhone)) {
            txt_update_point1.setVisibility(View.VISIBLE);
        } else {
            txt_update_point1.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(mAndroidNumber)) {
            txt_update_point2.setVisibility(View.VISIBLE);
        } else {
            txt_update_point2.setVisibility(View.GONE);
        }
        // Replaces the account-based avatar that getData loaded before the request with the URL
        // from the profile.
        headImageView.loadBuddyUrl(user.avatar);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                //qq授权完成
                String token = db.getToken(); // 获取授权token
                String openId = db.getUserId();
                String userIcon = db.getUserIcon(); // 获取用户头像
                String userGender = db.getUserGender(); // 获取用户性别
                String userName = db.getUserName(); // 获取用户名字
            } else if (msg.what == 1) {
                //微信授权完成
                String token = db.getToken(); // 获取授权token
                String openId = db.getUserId();
                String userIcon = db.getUserIcon(); // 获取用户头像
                String userGender = db.getUserGender(); // 获取用户性别
                String userName = db.getUserName(); // 获取用户名字
                // The platform user id becomes the uniqueId sent to the server, with origin fixed
                // to wechat.
                bindOtherAccount(openId, "wechat");

            } else if (msg.what == 2) {
                //微博授权完成
                String token = db.getToken(); // 获取授权token
                String openId = db.getUserId();
                String userIcon = db.getUserIcon(); // 获取用户头像
                String userGender = db.getUserGender(); // 获取用户性别
                String userName = db.getUserName(); // 获取用户名字
            }
        }
    };

    /**
     * Entered only from the bind row when user.uniqueId is empty; confirming starts ShareSDK
     * authorization, whose result arrives in onComplete.
     */
    private void showBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认要绑定微信吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Without WeChat installed only a toast is shown and no platform call is made.
                if (IsInstallWeChatOrAliPay.isWeixinAvilible(context)) {
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                    // Clears any cached authorization for the platform before the listener is set,
                    // so a new login is requested.
                    plat.removeAccount(true);
                    plat.SSOSetting(true);
                    plat.setPlatformActionListener(MineInfoFragment.this); // 设置授权回调
                    // If a valid authorization with a non-empty user id is still present, the
                    // method stops with a toast and no bind request is sent.
                    if (plat.isAuthValid()) {
                        String userId = plat.getDb().getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            ToolsUtils.showMsg(context, "已经授权过了");
                            return;
                        }
                    }
                    // Asks for authorization plus user info; success reaches onComplete with
                    // ACTION_USER_INFOR.
                    plat.showUser(null); //授权并获取用户信息

                } else {
                    ToolsUtils.showMsg(context, "请先安装微信！");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();


    }

    /**
     * Shown from the bind row once user.uniqueId is set; only the confirm button calls doUnBind.
     */
    private void showUnBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认要解除绑定吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doUnBind();


            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog noticeDialog = builder.create();
        noticeDialog.show();

    }

    /**
     * Posts the stored uid and token with an empty params map. A 000 code shows a success toast
     * and calls getData, which reloads the user and redraws the bind row; any other code shows the
     * server's msg text.
     */
    private void doUnBind() {
        // When offline, no request is made and only the network error toast appears.
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.backend.example/app/user/10027?ver=1.0");
            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));

            HttpTo to = new HttpTo();
            to.base = base;
            Map<String, Object> map = new HashMap<String, Object>();

            to.params = map;
            String toJson = JSONObject.toJSONString(to);

            ToolsUtils.showLog("用户解除绑定第三方账号参数", ">>" + JSONObject.toJSONString(to.params));

            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("用户解除绑定第三方账号返回", ">>" + result);
                    // The base object is read without a null check, so a body without base throws
                    // inside this callback.
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        ToolsUtils.showMsg(context, "解除绑定成功！");
                        getData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    ex.printStackTrace();
                    // Transport and parsing failures in xUtils end here and show the generic data
                    // error.
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }

    }

    /**
     * xUtils binds these ids to this method by annotation, so an id used here has to exist in the
     * layout and be listed in this array.
     */
    @Event(value = {R.id.img_btn_left, R.id.user_head, R.id.rl_sclb, R.id.rl_wdgz, R.id.rl_wdfs, R.id.rl_xgmm, R.id.rl_xwlljl
            , R.id.rl_sz, R.id.btn_update, R.id.btn_qhyf, R.id.btn_zx})
    private void onViewClick(View v) {
        switch (v.getId()) {
            // For the browsing row, a null user clears the saved password, account and token,
            // opens login and finishes the host activity; a logged-in user gets no action.
            case R.id.rl_xwlljl:
                if (user == null) {//未登录
                    mEditor.putString("PASSWORF_NEWS", "");
                    DemoCache.setAccount("");
                    Preferences.saveUserAccount("");
                    Preferences.saveUserToken("");
                    mEditor.commit();
                    startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    context.finish();
                }
                break;
            case R.id.img_btn_left:
                // Relies on the static MainActivity.mainActivity reference being set and holding
                // the drawer.
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.user_head:
                if (user == null) {//未登录
                    mEditor.putString("PASSWORF_NEWS", "");
                    DemoCache.setAccount("");
                    Preferences.saveUserAccount("");
                    Preferences.saveUserToken("");
                    mEditor.commit();
                    startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    context.finish();
                } else {
                    // Type 1 accounts are told to complete their profile first; others open the
                    // edit screen under request code 4, whose OK result triggers a refresh.
                    if (user.type == 1) {
                        ToolsUtils.showMsg(context, "请先完善个人信息！");
                    } else {
                        startActivityForResult(new Intent(context, ChangeMineInfoActivity.class), 4);
                    }
                }
                break;
            case R.id.rl_sclb:
                if (user == null) {//未登录
                    mEditor.putString("PASSWORF_NEWS", "");
                    DemoCache.setAccount("");
                    Preferences.saveUserAccount("");
                    Preferences.saveUserToken("");
                    mEditor.commit();
                    startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    context.finish();
                } else {
                    startActivity(new Intent(context, MyShouChangAndMsgActivity.class));
                }

                break;
            case R.id.rl_wdgz:
                // The same activity serves both lists; the type extra picks it, 1 here and 0 for
                // the fans row.
                Intent gzIntent = new Intent(context, MyFansAndFellowsActivity.class);
                gzIntent.putExtra("type", 1);
                startActivity(gzIntent);
                break;
            case R.id.rl_wdfs:
                Intent fsIntent = new Intent(context, MyFansAndFellowsActivity.class);
                fsIntent.putExtra("type", 0);
                startActivity(fsIntent);
                break;
            case R.id.rl_xgmm:
                if (user == null) {//未登录
                    mEditor.putString("PASSWORF_NEWS", "");
                    DemoCache.setAccount("");
                    Preferences.saveUserAccount("");
                    Preferences.saveUserToken("");
                    mEditor.commit();
                    startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    context.finish();
                } else {
                    if (user.type == 1) {
                        ToolsUtils.showMsg(context, "请先完善个人信息！");
                    } else {
                        // Request code 3 has no case in onActivityResult, so returning from the
                        // password screen does not refresh the profile.
                        startActivityForResult(new Intent(context, ChangePwdActivity.class), 3);
                    }
                }

                break;
            case R.id.rl_sz:
                if (user == null) {//未登录
                    mEditor.putString("PASSWORF_NEWS", "");
                    DemoCache.setAccount("");
                    Preferences.saveUserAccount("");
                    Preferences.saveUserToken("");
                    mEditor.commit();
                    startActivity(new Intent(context, LoginAndRegisterActivity.class));
                    context.finish();
                } else {
                    if (user.type == 1) {
                        ToolsUtils.showMsg(context, "请先完善个人信息！");
                    } else {
                        // Request code 2 pairs with the case in onActivityResult that restarts the
                        // app through WelcomeActivity.
                        startActivityForResult(new Intent(context, MyInfoSettingSelActivity.class), 2);
                    }

                }

                break;
            case R.id.btn_update:
                // Started without a request code, so returning from it does not trigger a refresh
                // here.
                startActivity(new Intent(context, OtherBindActivity.class).putExtra("type", 3));
                break;
            case R.id.btn_qhyf:
                // The sel extra of 2 is passed to the login screen, which uses it to pick its
                // mode; the result comes back under request code 3, which onActivityResult
                // ignores.
                Intent intentQH = new Intent(context, LoginAndRegisterActivity.class);
                intentQH.putExtra("sel", 2);
                startActivityForResult(intentQH, 3);
                break;
            case R.id.btn_zx:
                // Built once with this fragment as its callback target; later taps show the same
                // instance.
                if (warringDialog == null) {
                    warringDialog = new WarringDialog(context, "确定退出当前用户，重新登录？", warringDialogInterface, "退出");
                }
                warringDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing refreshes when the user backs out.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1 comes from clickOK after a re-login; refreshing reloads the profile under
                // the new token.
                case 1://登录成功
                    pullToRefreshLayout.autoRefresh();
                    break;
                case 2://系统设置切换皮肤
                    // Code 2 restarts through WelcomeActivity with a MAIN extra and finishes the
                    // host, so the new skin applies to every screen.
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    intent.putExtra("MAIN", "");
                    startActivity(intent);
                    context.finish();
                    break;
                case 4://绑定手机或修改个人信息
                    pullToRefreshLayout.autoRefresh();
                    break;
            }
        }
    }

    @Override
    public void dialogDiss() {//取消退出提示
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    @Override
    public void dialogOK() {//确认退出
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
        // Clears login name, password, account, token and UID from both preference stores; commit
        // writes them synchronously, so the login screen started next already sees them empty.
        mEditor.putString("LOGIN_NAME_NEWS", "");
        mEditor.putString("PASSWORF_NEWS", "");
        DemoCache.setAccount("");
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        mEditor.putString("UID", "");
        mEditor.putString("token", "");

        mEditor.commit();

        // CLEAR_TASK only works together with NEW_TASK; together they start the login screen as
        // the root of a fresh task and remove the current stack.
        startActivity(new Intent(context, LoginAndRegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        context.finish();
    }

    /**
     * Posts the current account as userNum and reads params.ext into the EXT bean. Counts above
     * zero are shown as numbers, zero or less as "暂无" (none yet); e.g. fans 12 shows 12 and
     * following 0 shows the placeholder.
     */
    private void getGZ_Data() {
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.backend.example/app/quan/10001?ver=1.0");
            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));

            HttpTo to = new HttpTo();
            to.base = base;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userNum", "" + DemoCache.getAccount());
            to.params = map;
            String toJson = JSONObject.toJSONString(to);

            ToolsUtils.showLog("获取用户详情参数", ">>" + JSONObject.toJSONString(to.params));

            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求用户详情返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        ext = JSONObject.parseObject(jsonData.getString("ext"), EXT.class);
                        if (ext != null) {
                            String fs = ext.fans > 0 ? ext.fans + "" : "暂无";
                            txtFS_Num.setText(fs);
                            String s = ext.following > 0 ? ext.following + "" : "暂无";
                            txtGZ_Num.setText(s);
                        }
                    } else if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {//重新登录
                        loginApp = new LoginApp(context, 1, loginAppInterface);
                        loginApp.show();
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
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        headImageView.loadBuddyAvatar(DemoCache.getAccount());
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.backend.example/app/user/10008");

            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = mSharedPreferences.getString("token", "");
            HttpTo to = new HttpTo();
            to.base = base;

            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取用户信息参数", ">>" + JSONObject.toJSONString(to.params));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("获取用户信息返回结果", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // A 000 code with a user present saves the refresh flag as false and the
                    // user's type, phone and uniqueId to Preferences before initData, which reads
                    // phone and uniqueId back for the red dots.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        user = JSONObject.parseObject(jsonData.getString("user"), User.class);
                        if (user != null) {
                            mEditor.putBoolean("ReshMyINFO", false);
                            mEditor.commit();
                            Preferences.saveUserType(user.type + "");
                            Preferences.saveUserPhone(user.phone);
                            Preferences.saveUserUniqueid(user.uniqueId);
                            initData();
                        } else {//用户信息不存在
                            ToolsUtils.showMsg(context, "用户信息不存在！");
                            mEditor.putString("PASSWORF_NEWS", "");
                            DemoCache.setAccount("");
                            Preferences.saveUserAccount("");
                            Preferences.saveUserToken("");
                            Preferences.saveUserType("");
                            Preferences.saveUserPhone("");
                            Preferences.saveUserUniqueid("");

                            mEditor.commit();
                            startActivity(new Intent(context, LoginAndRegisterActivity.class));
                        }

                    } else if ("203".equals(jsonStatus.getString("code"))) {//重新登录
                        loginApp = new LoginApp(context, 1, loginAppInterface);
                        loginApp.show();
                    } else {
                        // Uses the application context from DemoCache rather than the activity for
                        // this toast.
                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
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
                    // onFinished runs after success, error or cancel, so the refresh spinner
                    // always stops once the request ends.
                    pullToRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // No callback fires when offline, so the spinner is stopped here directly.
            pullToRefreshLayout.setRefreshing(false);
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    public void clickOK(int sel) {
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, 1);
        if (loginApp != null) {
            loginApp.dismiss();
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action counts; db is stored before the message is sent because the
        // handler reads it when the message is handled.
        if (i == Platform.ACTION_USER_INFOR) {
            db = platform.getDb();
            // Platforms are matched by name; any other platform posts nothing and the result is
            // dropped.
            if (platform.getName().equals(QQ.NAME)) {
                handler.sendEmptyMessage(0);
            } else if (platform.getName().equals(Wechat.NAME)) {
                handler.sendEmptyMessage(1);
            } else if (platform.getName().equals(SinaWeibo.NAME)) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    /**
     * Posts the platform user id as uniqueId and the platform name as origin. On a 000 code it
     * calls getData, so the reloaded user decides whether the bind row now shows the bound state;
     * other codes show the server's msg.
     */
    private void bindOtherAccount(String uniqueId, String origin) {
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.backend.example/app/user/10025?ver=1.0");
            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));

            HttpTo to = new HttpTo();
            to.base = base;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uniqueId", "" + uniqueId);
            map.put("origin", "" + origin);

            to.params = map;
            String toJson = JSONObject.toJSONString(to);

            ToolsUtils.showLog("用户绑定第三方账号参数", ">>" + JSONObject.toJSONString(to.params));

            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("用户绑定第三方账号返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        // No success toast is shown here; the reloaded profile is the only visible
                        // result.
                        getData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    ex.printStackTrace();
                    // Same generic data error as the other requests in this class.
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
