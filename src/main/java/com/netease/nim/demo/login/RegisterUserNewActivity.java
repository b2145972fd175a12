/*
 * Registration screen where the user enters a phone number, SMS code, password and nickname,
 * requests a code, then submits the form as a JSON POST. A background ThreadShow lowers the shared
 * time counter once a second and posts to handler, which redraws the send-code label. sendMsg sets
 * time to n_time after a successful send, and the send-code click refuses while time is above
 * zero. A successful registration stores the returned User fields through mEditor, sets RESULT_OK
 * and closes. onDestroy interrupts the counter thread and clears pending handler messages.
 */
package com.netease.nim.demo.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.WebYFXY_Activity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.uikit.common.util.string.MD5;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册
 */
public class RegisterUserNewActivity extends BaseActivity implements LoadingView.CallbackInterface {

    private Context context;
    @ViewInject(R.id.txt_send)
    private TextView txtSendYZM;//发送验证码
    @ViewInject(R.id.ed_yfm)
    private EditText editTextYFM;//手机号
    @ViewInject(R.id.ed_mm)
    private EditText editTextMM;//密码
    @ViewInject(R.id.ed_yzm)
    private EditText editTextYZM;//验证码
    @ViewInject(R.id.ed_nc)
    private EditText editTextNC;//昵称
    @ViewInject(R.id.btn_save)
    private Button btnSave;//确认
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;//菜单
    @ViewInject(R.id.ch_box)
    private CheckBox checkBox;//同意协议
    @ViewInject(R.id.cb_show)
    private CheckBox cbShow;//显示密码
    @ViewInject(R.id.txt_xy)
    private TextView txtXY;

    private User user;
    /**
     * Seconds left before another code may be requested; 0 or below means a request is allowed.
     * ThreadShow's thread and sendMsg's callback write it, while handler and the send-code click
     * read it.
     */
    private int time = 0;
    /**
     * Countdown length in seconds, applied after each successful code send.
     */
    private final int n_time = 60;
    private Thread countThread;
    /**
     * As an activity field, this handler is bound to the thread that builds the activity and runs
     * handleMessage there. That lets ThreadShow change the label only by posting messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: once time is set to 60, the following ticks show 59 down to 1. The
                    // tick that reaches 0 restores the plain send label. Ticks below 0 never post,
                    // so the label stays as it is.
                    if (time <= 0) {
                        txtSendYZM.setText("发送验证码");
                    } else {
                        txtSendYZM.setText("验证码（" + time + "）");
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // Layout resource handed to BaseActivity.
        return R.layout.refister_info_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init sets context, which the click handlers registered in initView and the request
        // methods read.
        init();
        initView();
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
    }

    @Override
    protected void initView() {
        super.initView();
        ivRight.setVisibility(View.GONE);
        txtMenu.setVisibility(View.INVISIBLE);
        txtTitle.setText("注冊");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtSendYZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement checkbox gates submission, and getData then validates each field
                // itself; the empty path argument becomes the avatar value.
                if (!checkBox.isChecked()) {
                    ToolsUtils.showMsg(DemoCache.getContext(), "请阅读同意用户协议！");
                } else {
                    getData("");
                }
            }
        });

        cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked restores text input with
                    // password masking.
                    editTextMM.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    editTextMM.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // The counter thread starts here and ticks for the activity's whole life, whether or not a
        // code was sent. It stops only when onDestroy interrupts it.
        countThread = new Thread(new ThreadShow());
        countThread.start();
        txtSendYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same cleaning and phone checks as getData, so a code is only requested
                // for a number that would pass registration validation.
                String sjh = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
                if ("".equals(sjh)){
                    ToolsUtils.showMsg(context, "手机号码不可为空！");
                }else{
                    if (!ToolsUtils.isMobileNO(sjh)){
                        ToolsUtils.showMsg(context, "手机号码格式错误！");
                    }else{
                        // Example: with time at 42 the user is told to retry in 42 seconds; with
                        // time at 0 or below the code is sent.
                        if (time <= 0) {
                            sendMsg(sjh);
                        } else {
                            ToolsUtils.showMsg(context, time + "秒后重试！");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        txtXY.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        txtXY.setTypeface(DemoCache.typeface);
        txtXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterUserNewActivity.this, WebYFXY_Activity.class));
            }
        });
    }


    /**
     * Validates the form in a fixed order: network, phone empty then format, code empty then
     * numeric, password empty then at least 6 characters, nickname empty then at most 15
     * characters. The first failing check shows its message and stops without any request. Only
     * when all checks pass does it build the map, show the loading dialog and POST.
     */
    private void getData(final String path) {
        if (ToolsUtils.isConnectInternet(context)) {
            Map<String, Object> map = new HashMap<String, Object>();
            String sjh = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
            if ("".equals(sjh)){
                ToolsUtils.showMsg(context, "请输入手机号码！");
            }else{
                if (!ToolsUtils.isMobileNO(sjh)){
                    ToolsUtils.showMsg(context, "手机号码格式错误！");
                }else{
                    map.put("phone", sjh);
                    String yzm = StringUtils.removeAnyTypeStr(editTextYZM.getText().toString().trim());
                    if ("".equals(yzm)){
                        ToolsUtils.showMsg(context, "请输入验证码！");
                    }else{
                        if (!ToolsUtils.isNumeric(yzm)){
                            ToolsUtils.showMsg(context, "验证码格式错误！");
                        }else{
                            map.put("msgCode", yzm);
                            // mm is final so the success callback can hand the plain cleaned
                            // password to setJpushAlias.
                            final String mm = StringUtils.removeAnyTypeStr(editTextMM.getText().toString().trim());
                            if ("".equals(mm)){
                                ToolsUtils.showMsg(context, "请输入密码！");
                            }else{
                                if (mm.length() < 6){
                                    ToolsUtils.showMsg(context, "密码至少为6位！");
                                }else{
                                    String nc = StringUtils.removeAnyTypeStr(editTextNC.getText().toString().trim());
                                    if ("".equals(nc)){
                                        ToolsUtils.showMsg(context, "请输入昵称！");
                                    }else{
                                        if (nc.length() > 15){
                                            ToolsUtils.showMsg(context, "昵称最大长度不能超过15个字符！");
                                        }else{
                                            map.put("nickName", nc);
                                            map.put("sex", "0");
                                            // The server receives the MD5 of the cleaned password,
                                            // while the plain mm is kept for local storage after
                                            // success.
                                            map.put("password", MD5.getStringMD5(mm));
                                            map.put("avatar", StringUtils.removeAnyTypeStr(path));
                                            // Fixed type code, followed by the device's JPush
                                            // registration id.
                                            map.put("type", "2");
                                            map.put("jpushId", JPushInterface.getRegistrationID(this));
                                            // mLoadingDialog is an inherited field, so the
                                            // callbacks below dismiss whichever dialog was
                                            // assigned to it most recently.
                                            mLoadingDialog = new LoadingView(context);
                                            mLoadingDialog.show();
                                            RequestParams params = new RequestParams("http://test.portal.example/app/user/10001");
                                            BaseTo base = new BaseTo(this);
                                            HttpTo to = new HttpTo();
                                            to.base = base;
                                            to.params = map;
                                            // The request body is the HttpTo envelope: base
                                            // metadata from BaseTo plus params holding the form
                                            // map, serialized by fastjson.
                                            String toJson = JSONObject.toJSONString(to);
                                            params.setBodyContent(toJson);
                                            // 日志中不输出密码
                                            Map<String, Object> logMap = new HashMap<String, Object>(map);
                                            // Masking the copy leaves the hash in map unchanged,
                                            // and toJson was built before this point, so the sent
                                            // body is unaffected.
                                            logMap.put("password", "***");
                                            ToolsUtils.showLog("请求注册用户参数", ">>" + JSONObject.toJSONString(logMap));
                                            x.http().post(params, new Callback.CommonCallback<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    ToolsUtils.showLog("请求注册用户结果", ">>" + result);
                                                    JSONObject jsonObjec = JSONObject.parseObject(result);
                                                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                                                    // A base.code of 000 marks success; any other code
                                                    // shows the server's msg text.
                                                    if ("000".equals(jsonStatus.getString("code"))) {
                                                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                                                        // The user arrives as a JSON string under
                                                        // params.user and is parsed into User. A null result
                                                        // shows an error instead of saving.
                                                        user = JSONObject.parseObject(jsonData.getString("user"), User.class);
                                                        if (user != null) {
                                                            setJpushAlias(mm);
                                                        } else {
                                                            ToolsUtils.showMsg(context, "用户信息不存在！");
                                                        }
                                                    } else {
                                                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable ex, boolean isOnCallback) {
                                                    ToolsUtils.showMsg(context, R.string.err_data);
                                                    mLoadingDialog.dismiss();
                                                }

                                                @Override
                                                public void onCancelled(Callback.CancelledException cex) {
                                                    mLoadingDialog.dismiss();
                                                }

                                                @Override
                                                public void onFinished() {
                                                    // xUtils calls onFinished after success, error or
                                                    // cancellation, so the dialog is dismissed on every
                                                    // path, including after setJpushAlias has finished
                                                    // the activity.
                                                    mLoadingDialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    /**
     * Saves the registered account through the inherited mEditor: uid, the server's yxPassword,
     * userNum, phone, the plain password passed in, nickname, and type stored as userStatus.
     * commit writes these before RESULT_OK signals success to the caller and the screen closes.
     */
    private void setJpushAlias(String pwd) {
        mEditor.putString("UID", user.uid);
        mEditor.putString("PASSWORF", user.yxPassword);
        mEditor.putString("LOGIN_NAME", user.userNum);
        mEditor.putString("LOGIN_NAME_NEWS", user.phone);
        mEditor.putString("PASSWORF_NEWS", pwd);
        mEditor.putString("NAME", user.nickName);
        mEditor.putInt("userStatus", user.type);
        mEditor.commit();
        setResult(Activity.RESULT_OK);
        finish();
    }


    class ThreadShow implements Runnable {

        @Override
        public void run() {
            // Runs until interrupted. Each pass sleeps one second and then decrements time. A
            // message is sent only while time is still 0 or above, so idle periods post nothing.
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    time--;
                    if (time >= 0) {
                        handler.sendMessage(msg);
                    }
                    System.out.println("send...");
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy ends the loop and the thread; sleep also throws
                    // at once if the interrupt came between sleeps.
                    return;
                } catch (Exception e) {
                    // Any other exception is printed and the loop continues.
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }


    /**
     * 获取短信验证码
     */
    private void sendMsg(final String sjh) {
        // Requests an SMS code for the given phone. The body carries only phone inside the same
        // HttpTo envelope used for registration.
        mLoadingDialog = new LoadingView(context);
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://test.portal.example/app/user/10010");
        BaseTo base = new BaseTo(this);
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", sjh);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求发送验证码参数", ">>" + toJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("发送验证码返回结果", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                if ("000".equals(jsonStatus.getString("code"))) {
                    ToolsUtils.showMsg(context, "验证码已发送，请注意查收！");
                    // The countdown starts only after the server confirms the send, so a failed
                    // send leaves time unchanged and the user can retry immediately.
                    time = n_time;
                } else {
                    ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is dismissed in onFinished, which xUtils also calls after errors.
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


    @Override
    protected void onDestroy() {
        if (countThread != null) {
            // Interrupting ends ThreadShow's loop. Removing all handler messages then drops any
            // tick still queued, so the label is not touched after destruction.
            countThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void dialogMiss() {

    }
}
