/*
 * Feedback form: the user types text, and the submit button sends it as a JSON POST after local
 * checks. onCreate reads the night-mode flag from shared preferences, registers with EventBus,
 * builds the views and applies the theme. Later IsNight events re-theme the open screen on the
 * main thread, and onDestroy unregisters. getData validates the text and may divert to a
 * profile-completion dialog; otherwise it posts the request behind a loading dialog that the
 * callback dismisses when the call ends.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.WarringDialog;
import com.netease.nim.demo.event.IsNight;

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

public class YJFK_Activity extends BaseActivity implements WarringDialog.WarringDialogInterface {
    private Context context;

    @ViewInject(R.id.img_btn_left)
    private ImageView imgLeft;

    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;

    @ViewInject(R.id.txt_menu)
    private TextView txtYls;

    @ViewInject(R.id.btn_zx)
    private TextView txtYls1;

    @ViewInject(R.id.ed_yj)
    private EditText edContent;
    private WarringDialog warringDialog;
    private WarringDialog.WarringDialogInterface dialogInterface;

    //----------------夜间模式---------------------
    @ViewInject(R.id.img_btn_right)
    private ImageView imgRight;

    @ViewInject(R.id.llyt_bg)
    private LinearLayout llyt_bg;

    @ViewInject(R.id.top)
    private RelativeLayout top;

    private boolean isNight = false;

    @Override
    protected int getLayoutId() {
        return R.layout.yjfk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initNight runs at the end of onCreate, so the first theme matches the stored
        // setting.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Paired with the unregister in onDestroy, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().register(this);
        init();
        initView();
        initData();
        initNight();
    }

    @Override
    protected void init() {
        super.init();
        this.context = this;
        this.dialogInterface = this;
        // Built once here but shown only from getData when userStatus is 1. This activity is the
        // dialog's listener, so dialogOK and dialogDiss below handle its buttons.
        warringDialog = new WarringDialog(context, "您尚未完善个人信息，是否马上完善？", dialogInterface);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    /**
     * Sets every themed view in both branches, so repeated IsNight events can switch back and
     * forth. In day mode the input gets a drawable background instead of a flat color.
     */
    private void initNight() {
        if (isNight) {
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            edContent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt2));
            imgLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            edContent.setTextColor(ContextCompat.getColor(this, R.color.white));
            edContent.setHintTextColor(ContextCompat.getColor(this, R.color.GreyWhite));
        } else {
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color));
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            edContent.setBackgroundResource(R.drawable.edit_bg);
            imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            edContent.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            edContent.setHintTextColor(ContextCompat.getColor(this, R.color.color_black_ff999999));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("意见反馈");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtYls.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);
        // initNight runs after initView in onCreate and sets this back icon again for the current
        // theme.
        imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);

        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Warns while the user types but leaves the text unchanged. The emoji check is
                // repeated on submit, and that check is what blocks sending.
                String str = StringUtils.removeAnyTypeStr(editable.toString());
                if (!"".equals(str)) {
                    if (ToolsUtils.containsEmoji(str)) {
                        ToolsUtils.showMsg(context, "不支持emoji表情符号！");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * xUtils binds this handler to clicks on the back icon and the submit button.
     */
    @Event({R.id.img_btn_left, R.id.btn_zx})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.btn_zx:
                getData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request code 3 with an OK result triggers an automatic resubmit; other results
            // are ignored.
            if (requestCode == 3) {
                getData();
            }
        }
    }

    @Override
    public void dialogDiss() {
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    @Override
    public void dialogOK() {
        // Opens the profile-completion screen with type 3. The feedback is not sent from here.
        startActivity(new Intent(context, OtherBindActivity.class).putExtra("type", 3));
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Checks run in order: empty after trimming, contains emoji, shorter than 10 characters,
        // then profile status. Each failure shows its own message and stops. Length counts Java
        // chars, so a nine-character entry such as abcdefghi is rejected while ten characters
        // pass.
        String con = StringUtils.removeAnyTypeStr(edContent.getText().toString().trim());
        if ("".equals(con)) {
            ToolsUtils.showMsg(context, "请输入反馈内容！");
        } else {
            if (ToolsUtils.containsEmoji(con)) {
                ToolsUtils.showMsg(context, "不支持emoji表情符号！");
            } else {
                if (con.length()<10) {
                    ToolsUtils.showMsg(context, "输入不得少于10个字符！");
                }else {

                    // A stored userStatus of 1 diverts to the profile dialog instead of sending. A
                    // missing key defaults to 0, so the request is sent.
                    if (mSharedPreferences.getInt("userStatus", 0) == 1) {
                        warringDialog.show();
                    } else {
                        if (ToolsUtils.isConnectInternet(context)) {
                            // The loading dialog is created once and reused across submits.
                            if (mLoadingDialog == null) {
                                mLoadingDialog = new LoadingView(context);
                            }
                            mLoadingDialog.show();
                            RequestParams params = new RequestParams("http://test.app.example/app/user/10017");
                            //创建请求参数实体
                            BaseTo baseTo = new BaseTo(this);
                            HttpTo httpTo = new HttpTo();
                            baseTo.uid = mSharedPreferences.getString("UID", "");
                            baseTo.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
                            httpTo.base = baseTo;

                            Map<String, Object> hashMap = new HashMap<>();
                            hashMap.put("feedback", "" + con);

                            httpTo.params = hashMap;

                            String body = JSONObject.toJSONString(httpTo);
                            params.setBodyContent(body);
                            ToolsUtils.showLog("请求反馈意见参数", ">>" + JSONObject.toJSONString(hashMap));
                            x.http().post(params, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    ToolsUtils.showLog("反馈意见返回", ">>" + result);
                                    // Only the code inside the response's base object decides the
                                    // outcome. 000 means accepted and closes the screen. Any other
                                    // code shows the server's msg, and codes that needLogin flags
                                    // open the login screen with request code 1.
                                    JSONObject jsonStatus = JSONObject.parseObject(result).getJSONObject("base");
                                    if ("000".equals(jsonStatus.getString("code"))) {
                                        ToolsUtils.showMsg(context, "您的意见我们已收到，感谢您的反馈！");
                                        finish();
                                    } else {
                                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                                            Intent intt = new Intent(context, LoginAndRegisterActivity.class);
                                            intt.putExtra("sel", 1);
                                            startActivityForResult(intt, 1);
                                        }
                                    }

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // Network failures only print a stack trace; onFinished still
                                    // hides the loading dialog.
                                    ex.printStackTrace();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }

                                // xUtils calls this after success, error or cancel, so the loading
                                // dialog does not stay up once the call ends.
                                @Override
                                public void onFinished() {
                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            ToolsUtils.showMsg(context, R.string.err_network);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
