/*
 * Runs the profile-completion screen. It checks the form fields (phone, verification code,
 * password, nickname, optional birthday), can upload a picked avatar, and then posts the profile.
 * On success it stores the returned credentials in shared preferences, logs in to the IM SDK and
 * finishes with RESULT_OK. A background thread counts down the shared `time` field once per
 * second, and a main-thread handler redraws the send-code label from it. On save, the order is:
 * updateAvatar if an image was picked, its success sets webUrl and calls getData, then login,
 * saveLoginInfo and finish.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.SelectTime2Poupview;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements LoadingView.CallbackInterface only through the empty dialogMiss below. The header
 * views and preferences it uses (ivLeft, ivRight, txtTitle, mSharedPreferences, mEditor) come from
 * BaseActivity.
 */
public class UpdateMineInfoActivity extends BaseActivity implements LoadingView.CallbackInterface {

    @ViewInject(R.id.user_head)
    private HeadImageView userHead;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rGroup;
    @ViewInject(R.id.lab_sex)
    private TextView labSext;
    @ViewInject(R.id.lab_nc)
    private TextView labNC;
    @ViewInject(R.id.lab_nl)
    private TextView labNL;
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;// 跳过

    @ViewInject(R.id.ed_yfm)
    private EditText editTextYFM;// 手机号码
    @ViewInject(R.id.ed_yzm)
    private EditText editTextYZM;// 验证码
    @ViewInject(R.id.ed_mm)
    private EditText editTextMM;// 密码
    @ViewInject(R.id.ed_nc)
    private EditText editTextNC;// 昵称
    @ViewInject(R.id.ed_nl)
    private TextView editTextNL;// 生日
    @ViewInject(R.id.txt_send)
    private TextView txtSendYZM;// 发送验证码
    @ViewInject(R.id.btn_save)
    private Button btnSave;// 保存信息

    private final static String PATTERN_DATETIME_FULL = "yyyy-MM-dd";

    /**
     * Seconds left before another code may be sent. It is set by the sendMsg callback and
     * decremented by ThreadShow on another thread. While idle it keeps falling below zero, so
     * every check treats any value of zero or less as ready. Its start value of 0 lets the first
     * request go through at once.
     */
    private int time = 0;
    /**
     * Cooldown length in seconds, copied into time after the server accepts a send-code request.
     */
    private final int n_time = 60;

    private Context context;
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private static final int PICK_AVATAR_REQUEST = 14;

    /**
     * Sent by checkInfo as its decimal string, for example "1". Nothing in this class assigns it
     * after this line.
     */
    private int sex = 1;
    /**
     * Empty means no image has been picked. The save button picks between a direct profile post
     * and an upload first based on this value.
     */
    private String headPath = "";
    User user;
    /**
     * Server path returned by the avatar upload and sent as "avatar" by getData. It stays empty
     * when the profile is saved without a new image.
     */
    private String webUrl = "";
    /**
     * Volatile so the countdown loop, running on its own thread, sees the false written by
     * onDestroy and leaves its loop.
     */
    private volatile boolean threadRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because it sets context, which the listeners and requests set up
        // afterwards rely on.
        init();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown loop, then drops queued label updates so none reach views after the
        // activity is destroyed.
        threadRunning = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_info;
    }


    @Override
    protected void init() {
        super.init();
        context = this;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        super.initView();

        ivRight.setVisibility(View.GONE);

        txtMenu.setText("跳过");
        txtMenu.setVisibility(View.VISIBLE);
        txtTitle.setText("完善信息");
        // The menu text ends INVISIBLE: it keeps its layout space but is not shown.
        txtMenu.setVisibility(View.INVISIBLE);
        txtMenu.setBackground(null);
        txtTitle.setGravity(Gravity.CENTER);

        txtMenu.setTypeface(DemoCache.typeface);
        txtTitle.setTypeface(DemoCache.typeface);

        txtSendYZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Shows the current avatar for the account name stored under LOGIN_NAME, or for an empty
        // name if none is stored.
        userHead.loadBuddyAvatar(mSharedPreferences.getString("LOGIN_NAME", ""));

        //左侧按钮关闭页面
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择图片
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a single image cropped to 720×720. The chosen file path comes back
                // through onActivityResult with PICK_AVATAR_REQUEST.
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.input_panel_null;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(UpdateMineInfoActivity.this, PICK_AVATAR_REQUEST, option);
            }
        });

        //选择生日
        findViewById(R.id.ll_sr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is bound to editTextNL. checkInfo later reads that field's text with
                // the yyyy-MM-dd pattern.
                SelectTime2Poupview selectTimePoupview = new SelectTime2Poupview(context, editTextNL);
                selectTimePoupview.initView(editTextNL);
            }
        });

        //信息保存
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no picked image the profile is posted directly. Otherwise updateAvatar
                // uploads the image first and calls getData only after the upload succeeds.
                if ("".equals(headPath)) {
                    getData();
                } else {
                    updateAvatar();
                }
            }
        });

        // Starts the countdown loop once per initView. It runs until onDestroy clears
        // threadRunning.
        new Thread(new ThreadShow()).start();//打开一条线程

        //获取验证码
        txtSendYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty phone, then format, then cooldown. For example, 15
                // seconds after a successful send, time is 45 and the user sees "45秒后重试！" instead
                // of a new request.
                String phone = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
                if ("".equals(phone)) {
                    ToolsUtils.showMsg(context, "手机号码不可为空！");
                } else if (!ToolsUtils.isMobileNO(phone)) {
                    ToolsUtils.showMsg(context, "手机号码格式错误！");
                } else if (time <= 0) {
                    sendMsg(phone);
                } else {
                    ToolsUtils.showMsg(context, time + "秒后重试！");
                }
            }
        });

        //昵称
        editTextNC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only warns while typing and leaves the text as it is. checkInfo rejects an emoji
                // nickname at save time.
                String str = StringUtils.removeAnyTypeStr(editable.toString());
                if (!"".equals(str)) {
                    boolean emji = ToolsUtils.containsEmoji(str);
                    if (emji) {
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

    @Override
    protected void getData() {
        super.getData();
        // Network is checked before validation. checkInfo returns null after showing its own
        // message, so nothing is sent in that case.
        if (ToolsUtils.isConnectInternet(context)) {
            Map<String, Object> map = checkInfo();
            if (map != null) {
                final LoadingView mLoadingDialog = new LoadingView(context);
                mLoadingDialog.show();
                RequestParams params = new RequestParams("http://test.host.example/app/user/10009");
                BaseTo base = new BaseTo(this);
                // uid and token come from preferences. A successful response below overwrites
                // them.
                base.uid = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("UID", ""));
                base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
                HttpTo to = new HttpTo();
                to.base = base;
                // Adds the uploaded avatar path, or an empty string when no image was uploaded.
                map.put("avatar", webUrl);
                to.params = map;
                String toJson = JSONObject.toJSONString(to);
                params.setBodyContent(toJson);
                // 请求体含密码和token，只记录字段名
                ToolsUtils.showLog("请求保存用户参数", ">>" + map.keySet());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // 返回结果含token，只记录长度
                        ToolsUtils.showLog("请求保存用户结果", ">>" + (result != null ? result.length() : 0));
                        // A base.code of "000" marks success; any other code shows the server's
                        // msg. A response whose body lacks "base" would throw here.
                        JSONObject jsonObjec = JSONObject.parseObject(result);
                        JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                        if ("000".equals(jsonStatus.getString("code"))) {
                            JSONObject jsonData = jsonObjec.getJSONObject("params");
                            user = JSONObject.parseObject(jsonData.getString("user"), User.class);
                            if (user != null) {
                                // map.get("phone") is always present, because checkInfo puts phone
                                // into every non-null map it returns. The password is read again
                                // from the field rather than from the map.
                                mEditor.putString("LOGIN_NAME_NEWS", StringUtils.removeAnyTypeStr(map.get("phone").toString()));
                                mEditor.putString("PASSWORF_NEWS", StringUtils.removeAnyTypeStr(editTextMM.getText().toString().trim()));

                                // commit writes the preferences synchronously, so the new UID and
                                // token are stored before the IM login starts.
                                mEditor.putInt("userStatus", user.type);//用户认证状态
                                mEditor.putString("UID", user.uid);
                                mEditor.putString("token", user.token);
                                mEditor.putBoolean("ReshMyINFO", true);//更新页面
                                mEditor.commit();
                                // Logs in with the returned userNum and yxPassword. That login,
                                // not this callback, finishes the activity.
                                login(user.userNum, user.yxPassword);
                                ToolsUtils.showMsg(context, "信息已完善！");
                            } else {
                                ToolsUtils.showMsg(context, "用户信息不存在！");
                            }
                        } else {
                            ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToolsUtils.showMsg(context, "头像上传失败！");
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancel, so the loading dialog is closed in
                        // every outcome.
                        mLoadingDialog.dismiss();
                    }
                });
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendMsg(String phone) {
        // Unlike getData, the base block here carries no uid or token; params hold only the phone.
        final LoadingView moadingDialog = new LoadingView(context);
        moadingDialog.show();
        RequestParams params = new RequestParams("http://test.host.example/app/user/10010");
        BaseTo base = new BaseTo(this);
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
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
                    // Starts the 60-second cooldown. ThreadShow then lowers it once per second and
                    // the handler shows "验证码（59）", "验证码（58）" and so on.
                    time = n_time;
                } else {
                    ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToolsUtils.showMsg(context, R.string.err_data);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                moadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                moadingDialog.dismiss();
            }
        });
    }

    @Override
    public void dialogMiss() {

    }

    /**
     * Every 1000 ms it decrements time and posts a what=1 message only while time is zero or more.
     * For example, 60 becomes 59 and the label reads "验证码（59）"; at 0 the label resets to "发送验证码";
     * at -1 and below no message is posted.
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            while (threadRunning) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    time--;
                    if (time >= 0) {
                        handler.sendMessage(msg);
                    }
                    System.out.println("send...");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }

            }

        }

    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler uses the main looper and handleMessage may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Reads time when the message is handled, not when it was posted, so the shown
                    // number can be one lower than the value that triggered it.
                    if (time <= 0) {
                        txtSendYZM.setText("发送验证码");
                    } else {
                        txtSendYZM.setText("验证码（" + time + "）");
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * On success it caches the account, persists it with the token, sets RESULT_OK and finishes.
     * Failure codes 302 and 404 get the login_failed string; any other code is shown as a number.
     */
    private void login(final String account, final String token) {
        final LoadingView moadingDialog = new LoadingView(context);
        moadingDialog.show();
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                ToolsUtils.showLog("用户登录成功", "\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                moadingDialog.dismiss();
                DemoCache.setAccount(account);
                saveLoginInfo(account, token);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code) {
                moadingDialog.dismiss();
                if (code == 302 || code == 404) {
                    Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(context, R.string.login_exception, Toast.LENGTH_LONG).show();
                moadingDialog.dismiss();
            }
        });
    }

    /**
     * Persists the IM account and token through Preferences, in addition to the shared-preference
     * values written in getData.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the avatar request is handled. A cancelled pick leaves
        // headPath unchanged, so an earlier choice still takes effect.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            headPath = StringUtils.removeAnyTypeStr(data.getStringExtra("file_path"));
            userHead.setImageBitmap(ToolsUtils.getBitmapFromPath(headPath));
        }
    }

    /**
     * 上传头像
     */
    private void updateAvatar() {
        // The form is validated before uploading, so an invalid form never sends the image.
        Map<String, Object> map = checkInfo();
        if (map != null) {

            if (TextUtils.isEmpty(headPath)) {
                ToolsUtils.showMsg(context, "图片地址不存在！");
            } else {
                ToolsUtils.showLog("图片地址", "" + headPath);
                File file = new File(headPath);
                if (file == null) {
                    ToolsUtils.showMsg(context, "图片不存在或者已被删除！");
                } else {
                    final LoadingView moadingDialog = new LoadingView(context);
                    moadingDialog.show();
                    RequestParams params = new RequestParams("http://test.host.example/app/upload");
                    // Sends a multipart form carrying the image under "file" plus a fixed "submit"
                    // field.
                    params.setMultipart(true);
                    params.addBodyParameter("file", file);
                    params.addBodyParameter("submit", "提交");
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ToolsUtils.showLog("上傳頭像返回结果", ">>" + result);
                            JSONObject jsonObjec = JSONObject.parseObject(result);
                            JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                            if ("000".equals(jsonStatus.getString("code"))) {
                                JSONObject jsonData = jsonObjec.getJSONObject("params");
                                // Stores the returned path and then posts the profile. getData
                                // opens its own loading dialog while this one is closed in
                                // onFinished.
                                webUrl = jsonData.getString("path");
                                getData();
                            } else {
                                // A rejected upload offers a retry dialog, which calls
                                // updateAvatar again and so validates the form again before
                                // re-uploading.
                                showNormalDialogImg(jsonStatus.getString("msg"));
                                ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToolsUtils.showMsg(context, "头像上传失败！");
                            moadingDialog.dismiss();
                            showNormalDialogImg("头像上传失败！");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            moadingDialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示弹窗
     *
     * @param msg
     */
    private void showNormalDialogImg(String msg) {
        // Not cancelable, so the user must choose. "取消" does nothing and leaves headPath set, so
        // the next save tries the upload again.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.ic_logo);
        normalDialog.setTitle("错误");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAvatar();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.setCancelable(false);
        normalDialog.show();
    }

    /**
     * 校验数据
     */
    private Map<String, Object> checkInfo() {
        // Checks fields in order and stops at the first failure, showing its message and returning
        // null. On success the map holds phone, msgCode, password, nickName, sex and, if given,
        // birthday. Each field has spaces trimmed and then goes through
        // StringUtils.removeAnyTypeStr before it is checked.
        Map<String, Object> mMap = new HashMap<>();
        String phone = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
        if ("".equals(phone)) {
            mMap = null;
            ToolsUtils.showMsg(context, "手机号码不可为空！");
        } else {
            mMap.put("phone", phone);
            String yzm = StringUtils.removeAnyTypeStr(editTextYZM.getText().toString().trim());
            if ("".equals(yzm)) {
                mMap = null;
                ToolsUtils.showMsg(context, "验证码不可为空！");
            } else {
                mMap.put("msgCode", yzm);
                String mm = StringUtils.removeAnyTypeStr(editTextMM.getText().toString().trim());
                if ("".equals(mm)) {
                    mMap = null;
                    ToolsUtils.showMsg(context, "密码不可为空！");
                } else {
                    int mls = mm.length();
                    // Length must be 6 to 12 inclusive. For example "12345" (5) is rejected and
                    // "123456" (6) is accepted.
                    if (mls > 12 || mls < 6) {
                        mMap = null;
                        ToolsUtils.showMsg(context, "请确认输入密码长度为6-12！");
                    } else {
                        mMap.put("password", mm);
                        String nc = StringUtils.removeAnyTypeStr(editTextNC.getText().toString().trim());
                        if ("".equals(nc)) {
                            mMap = null;
                            ToolsUtils.showMsg(context, "昵称不可为空！");
                        } else {
                            // Rejects any nickname containing '@'.
                            if(nc.contains("@")){
                                mMap = null;
                                ToolsUtils.showMsg(context, "昵称中不能包含特殊字符！");
                            }else {
                                int nclen = nc.length();
                                // Counts Java chars, so at most 15 UTF-16 code units are allowed.
                                if (nclen > 15) {
                                    mMap = null;
                                    ToolsUtils.showMsg(context, "昵称最大长度不能超过15个字符！");
                                } else {
                                    boolean emji = ToolsUtils.containsEmoji(nc);
                                    if (emji) {
                                        mMap = null;
                                        ToolsUtils.showMsg(context, "昵称不支持emoji表情符号！");
                                    } else {
                                        mMap.put("nickName", nc);
                                        String birthday = StringUtils.removeAnyTypeStr(editTextNL.getText().toString().trim());
                                        // The birthday is optional; an empty field adds no
                                        // "birthday" key and skips the date check.
                                        if (!"".equals(birthday)) {
                                            String nowTime = DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);//当前时间
                                            long end = DateTimeUtil.getTimeOfLong(birthday, PATTERN_DATETIME_FULL);//出生日期
                                            long now = DateTimeUtil.getTimeOfLong(nowTime, PATTERN_DATETIME_FULL);
                                            // Both dates are parsed with the same day-only
                                            // pattern, so a birthday equal to today gives 0 and is
                                            // rejected, as is any future date; only earlier days
                                            // pass.
                                            long aa = (end - now);
                                            if (aa >= 0) {
                                                ToolsUtils.showMsg(DemoCache.getContext(), "生日需小于当前日期！");
                                                return null;
                                            } else {
                                                mMap.put("birthday", birthday);
                                            }
                                        }

                                        // Added whenever all required fields pass, with or without
                                        // a birthday.
                                        mMap.put("sex", sex + "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
       return mMap;
    }

}
