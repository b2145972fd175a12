/*
 * Runs a password change screen: the user first asks for a verification code (sendMsg), then
 * enters the code, a new password and its confirmation, and getData checks them and posts the code
 * with an MD5 of the password. On a "000" reply the new token and password are saved to
 * preferences and LoginAndRegisterActivity opens; when it returns RESULT_OK, this screen passes
 * RESULT_OK back and closes. A background ThreadShow lowers the shared time counter once a second
 * and the handler redraws the send-code label, which is how resends are held back for n_time
 * seconds. Colours follow the IS_NIGHT preference at start and IsNight EventBus events afterwards.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.uikit.common.util.string.MD5;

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

public class ChangePwdActivity extends BaseActivity {

    @ViewInject(R.id.top)
    private RelativeLayout top;
    @ViewInject(R.id.rlty_change_pwd_bg)
    private RelativeLayout rlty_change_pwd_bg;
    @ViewInject(R.id.img_btn_left)
    private ImageView img_btn_left;
    @ViewInject(R.id.ed_new_hm)
    private TextView txtNum;
    @ViewInject(R.id.txt_send)
    private TextView txtSendYZM;
    @ViewInject(R.id.ed_yzm)
    private EditText editYZM;
    @ViewInject(R.id.ed_new_pwd)
    private EditText editNewPwd;
    @ViewInject(R.id.ed_qr_pwd)
    private EditText editQrPwd;
    @ViewInject(R.id.llty_1)
    private LinearLayout llty_1;
    @ViewInject(R.id.llty_2)
    private LinearLayout llty_2;
    @ViewInject(R.id.llty_3)
    private LinearLayout llty_3;
    @ViewInject(R.id.llty_4)
    private LinearLayout llty_4;

    private Context context;
    private boolean isNight = false;
    /**
     * Seconds left before another code may be requested; written on the UI thread after a code is
     * sent and lowered by ThreadShow, and any value of 0 or less allows sending.
     */
    private int time = 0;
    /**
     * Length of the resend countdown in seconds.
     */
    private final int n_time = 60;
    /**
     * Volatile so ThreadShow sees the false written by onDestroy and leaves its loops.
     */
    private volatile boolean isRunning = true;
    private Thread showThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so onMessageEvent receives IsNight changes; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);

        init();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_pwd;
    }

    @Override
    protected void init() {
        super.init();
        context = this;
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("修改密码");
        txtSendYZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtTitle.setTypeface(DemoCache.typeface);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);

        // The ticking thread starts with the view, before any code has been sent; with time at 0
        // its first tick makes it -1 and posts nothing.
        showThread = new Thread(new ThreadShow());
        showThread.start();
        txtSendYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when the countdown is over; otherwise the remaining seconds are
                // shown.
                if(time <= 0){
                    sendMsg();
                }else
                    ToolsUtils.showMsg(context, time + "秒后重试！");
            }
        });

        String lon = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("LOGIN_NAME_NEWS",""));
        // An 11-character login name is masked to its first 3 and last 3 characters, e.g.
        // 13812345678 becomes 138*****678; other lengths are shown unchanged.
        if(lon.length()==11){
            String head = lon.substring(0, 3);
            String ead = lon.substring(8);
            lon = head + "*****" + ead;
        }
        txtNum.setText(lon);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        initNight();
    }

    /**
     * Delivered on the main thread, so the views can be recoloured directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    /**
     * xUtils binds these ids to this method; txt_right has no case, so its click does nothing
     * here.
     */
    @Event({R.id.img_btn_left, R.id.btn_save, R.id.txt_right})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.btn_save:
                getData();
                break;
        }
    }


    @Override
    protected void getData() {
        super.getData();
        if(ToolsUtils.isConnectInternet(context)){
            String msgCode = editYZM.getText().toString().trim();
            msgCode = StringUtils.removeAnyTypeStr(msgCode);
            if("".equals(msgCode)){
                ToolsUtils.showMsg(context, "请输入验证码！");
                return;
            }
            String newPwd = StringUtils.removeAnyTypeStr(editNewPwd.getText().toString().trim());
            if("".equals(newPwd)){
                ToolsUtils.showMsg(context, "请输入新密码！");
                return;
            }
            String qrPwd = editQrPwd.getText().toString().trim();
            qrPwd = StringUtils.removeAnyTypeStr(qrPwd);
            if("".equals(qrPwd)){
                ToolsUtils.showMsg(context, "请输入确认密码！");
                return;
            }
            // Equality is checked before length, so mismatched inputs report the mismatch even
            // when too short.
            if(!newPwd.equals(qrPwd)){
                ToolsUtils.showMsg(context, "新密码与确认密码不符！");
                return;
            }

            int mls = newPwd.length();
            // Accepts 6 to 12 characters inclusive: 5 or 13 is rejected, 6 and 12 pass.
            if(mls > 12 || mls < 6){
                ToolsUtils.showMsg(context, "请确认输入密码长度为6-12！");
                return;
            }

            // The dialog is dismissed in onError and in onFinished.
            mLoadingDialog = new LoadingView(context);
            mLoadingDialog.show();
            String strUrl = "http://test.api.example/app/user/10013";//修改密码地址
            RequestParams params = new RequestParams(strUrl);
            // The body is an HttpTo: base carries uid and token from preferences, params carries
            // the hashed password and the code, and the whole is sent as JSON.
            BaseTo base = new BaseTo(this);
            base.uid = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("UID", ""));
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            HttpTo to = new HttpTo();
            to.base = base;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("password", MD5.getStringMD5(newPwd));
            map.put("msgCode", msgCode);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求更新密码参数",">>"+strUrl);
            x.http().post(params,new Callback.CommonCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("更新密码返回结果",">>"+result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // "000" in base.code is treated as success; any other code shows the server's
                    // msg.
                    if("000".equals(jsonStatus.getString("code"))){
                        JSONObject object = jsonObjec.getJSONObject("params");
                        String json = object.getString("user");
                        User user = JSONObject.parseObject(json, User.class);
                        // The stored token is replaced only when the reply's params.user parses to
                        // a user.
                        if (user != null) {
                            mEditor.putString("token",user.token);
                        }
                        // The saved PASSWORF_NEWS value is the cleaned new password itself, not
                        // its MD5.
                        mEditor.putString("PASSWORF_NEWS",StringUtils.removeAnyTypeStr(newPwd));
                        mEditor.commit();
                        ToolsUtils.showMsg(context, "密码更新成功！");
                        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
                        // Request code 1 is what onActivityResult checks for.
                        intt.putExtra("sel",1);
                        startActivityForResult(intt, 1);
                    }else
                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "密码更新失败！");
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    mLoadingDialog.dismiss();
                }
            });
        }else
            ToolsUtils.showMsg(context, R.string.err_network);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 closes this screen, passing RESULT_OK on to its caller.
        if(RESULT_OK == resultCode && requestCode == 1){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void sendMsg() {
        mLoadingDialog = new LoadingView(context);
        mLoadingDialog.show();
        // Unlike getData, the body here has only base, and uid and token are not passed through
        // removeAnyTypeStr.
        String strUrl = "http://test.api.example/app/user/10012";//验证码地址
        RequestParams params = new RequestParams(strUrl);
        BaseTo base = new BaseTo(this);
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = mSharedPreferences.getString("token", "");
        HttpTo to = new HttpTo();
        to.base = base;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求发送验证码参数", ">>" + strUrl);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("发送验证码返回结果", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                if ("000".equals(jsonStatus.getString("code"))) {
                    ToolsUtils.showMsg(context, "验证码已发送，请注意查收！");
                    // The countdown starts only on success; on a failure code or error time is
                    // left as it was, so a retry is allowed at once.
                    time = n_time;
                } else
                    ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToolsUtils.showMsg(context, R.string.err_data);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Only what == 1, posted by ThreadShow, is handled: a positive time shows the countdown, and 0
     * restores the default label.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (time > 0) {
                        txtSendYZM.setText("验证码（" + time + "）");
                    } else {
                        txtSendYZM.setText("发送验证码");
                    }
                    break;
            }
        }
    };

    /**
     * Each second lowers time by one and posts what == 1 only while time >= 0, e.g. 60 → 59 shows
     * the countdown, and 1 → 0 posts the message that restores the label; later ticks make time
     * negative and post nothing. After an exception, such as the interrupt from onDestroy waking
     * sleep, the outer loop checks isRunning again and ends the thread once it is false.
     */
    class ThreadShow implements Runnable{
        @Override
        public void run() {

            while(isRunning){
                try {
                    while(isRunning){
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1;
                        time --;
                        if (time >= 0)
                            handler.sendMessage(msg);
                        System.out.println("send...");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }

    /**
     * Sets the header, the page background, the back icon, the title colour and all four input
     * rows to one of two palettes chosen by isNight.
     */
    private void initNight() {
        if(isNight){
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            rlty_change_pwd_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            img_btn_left.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            llty_1.setBackgroundResource(R.drawable.bg_button_wirter_night);
            llty_2.setBackgroundResource(R.drawable.bg_button_wirter_night);
            llty_3.setBackgroundResource(R.drawable.bg_button_wirter_night);
            llty_4.setBackgroundResource(R.drawable.bg_button_wirter_night);
        }else{
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            rlty_change_pwd_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            img_btn_left.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            llty_1.setBackgroundResource(R.drawable.bg_button_wirter);
            llty_2.setBackgroundResource(R.drawable.bg_button_wirter);
            llty_3.setBackgroundResource(R.drawable.bg_button_wirter);
            llty_4.setBackgroundResource(R.drawable.bg_button_wirter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown order: stop receiving events, tell ThreadShow to end and wake it from sleep,
        // then drop queued messages so no label update runs after destruction.
        EventBus.getDefault().unregister(this);
        isRunning = false;
        if (showThread != null) {
            showThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
