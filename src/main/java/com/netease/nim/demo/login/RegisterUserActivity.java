/*
 * Runs the sign-up screen: the user enters phone, SMS code, password twice, nickname, an optional
 * birthday, sex and an optional avatar, and the form is checked and posted as JSON to the server.
 * If an avatar was picked, updateAvatar first uploads the image as multipart and, on success,
 * calls getData with the path the server returns; otherwise getData runs directly with an empty
 * avatar. On a success code the returned user is written to preferences by setJpushAlias, and the
 * activity finishes with RESULT_OK. A background ThreadShow counts the shared field time down once
 * per second and posts to handler to refresh the send-code label; sendMsg restarts the count after
 * a code is sent.
 */
package com.netease.nim.demo.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册界面
 */

public class RegisterUserActivity extends BaseActivity implements LoadingView.CallbackInterface {

    /**
     * Both the birthday and today are parsed with this day-only pattern, so time of day plays no
     * part when they are compared.
     */
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd";

    /**
     * Passed to PickImageHelper and matched again in onActivityResult to recognise the avatar
     * pick.
     */
    private static final int PICK_AVATAR_REQUEST = 14;

    /**
     * Set to this in init(); used by the listeners and network callbacks for toasts, dialogs and
     * requests.
     */
    private Context context;

    /**
     * Filled from the registration response and read by setJpushAlias when saving the account.
     */
    private User user;
    /**
     * Holds only the avatar upload request, so dialogMiss can cancel it; the registration and code
     * requests are not kept here.
     */
    private Callback.Cancelable cancelable;

    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;

    @ViewInject(R.id.btn_save)
    private Button btnSave;

    @ViewInject(R.id.ed_nc)
    private EditText editTextNC;

    @ViewInject(R.id.ed_nl)
    private TextView editTextNL;

    @ViewInject(R.id.lab_nc)
    private TextView labNC;

    @ViewInject(R.id.lab_nl)
    private TextView labNL;

    @ViewInject(R.id.ed_mm)
    private EditText editTextMM;

    @ViewInject(R.id.lab_sex)
    private TextView labSext;

    @ViewInject(R.id.ed_yzm)
    private EditText editTextYZM;

    @ViewInject(R.id.ed_yfm)
    private EditText editTextYFM;

    @ViewInject(R.id.txt_send)
    private TextView txtSendYZM;

    @ViewInject(R.id.user_head)
    private HeadImageView userHead;

    @ViewInject(R.id.rg_sex)
    private RadioGroup rGroup;

    @ViewInject(R.id.ed_qrmm)
    private EditText editTextQRMM;

    // 倒计时时间
    private int time = 0;
    /**
     * Countdown length in seconds, assigned to time once the server confirms the code was sent.
     */
    private final int n_time = 60;
    // 界面销毁后结束倒计时线程
    private volatile boolean destroyed = false;

    // 处理显示按钮
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that builds the activity,
        // so label changes run on the UI thread even though ThreadShow sends the messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, the value ThreadShow puts on each tick.
            switch (msg.what) {
                case 1:
                    // When the count reaches 0 the default label comes back; e.g. time 1 is
                    // decremented to 0 by ThreadShow, which still sends, and the label reads
                    // "发送验证码".
                    if (time <= 0) {
                        txtSendYZM.setText("发送验证码");
                    } else {
                        txtSendYZM.setText("验证码（" + time + "）");
                    }
                    break;
            }
        }
    };

    // 性别（1：男/2：女）
    private int sex = 2;
    // 是别要上传头像
    private String headPath = "";

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen, supplied to BaseActivity.
        return R.layout.refister_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so that context is set before any listener or request made in initView
        // uses it.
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
        // ivRight, ivLeft and txtTitle are inherited from BaseActivity.
        ivRight.setVisibility(View.GONE);
        txtMenu.setVisibility(View.INVISIBLE);
        txtTitle.setText("注冊");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);

        btnSave.setTypeface(DemoCache.typeface);
        labNC.setTypeface(DemoCache.typeface);
        editTextMM.setTypeface(DemoCache.typeface);
        editTextNL.setTypeface(DemoCache.typeface);
        labNL.setTypeface(DemoCache.typeface);
        editTextNC.setTypeface(DemoCache.typeface);
        editTextYZM.setTypeface(DemoCache.typeface);
        editTextYFM.setTypeface(DemoCache.typeface);
        labSext.setTypeface(DemoCache.typeface);
        txtMenu.setTypeface(DemoCache.typeface);
        txtSendYZM.setTypeface(DemoCache.typeface);
        editTextQRMM.setTypeface(DemoCache.typeface);

        // Underlines the send-code text so it reads as a tappable link.
        txtSendYZM.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 头像上传
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for one image, cropped to 720 by 720; the chosen file path comes back in
                // onActivityResult under PICK_AVATAR_REQUEST.
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.set_head_image;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(RegisterUserActivity.this, PICK_AVATAR_REQUEST, option);
            }
        });
        // 生日
        findViewById(R.id.ll_sr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup receives the birthday field, which getData and updateAvatar later read
                // as a yyyy-MM-dd string.
                new SelectTime2Poupview(context, editTextNL).initView(editTextNL);
            }
        });
        // 性别选择
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Any other id leaves sex as it was, so the default of 2 holds until the user
                // checks a button.
                switch (checkedId) {
                    case R.id.rd_sex_nan:
                        sex = 1;
                        break;
                    case R.id.rd_sex_nv:
                        sex = 2;
                        break;
                }
            }
        });
        // 保存用户
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No avatar picked means register now with an empty avatar; otherwise the upload
                // goes first and its success handler calls getData with the server path.
                if ("".equals(headPath)) {
                    getData("");
                } else {
                    updateAvatar();
                }
            }
        });
        // One countdown thread per activity instance; it keeps looping until onDestroy sets
        // destroyed.
        new Thread(new ThreadShow()).start();
        // 发送验证码
        txtSendYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is normalized the same way getData reads it, so the number that gets
                // the code is the one registered.
                String phone = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
                if ("".equals(phone)) {
                    ToolsUtils.showMsg(context, "手机号码不可为空！");
                } else if (!ToolsUtils.isMobileNO(phone)) {
                    ToolsUtils.showMsg(context, "手机号码格式错误！");
                } else {
                    // A positive time means a countdown is running and the request is refused;
                    // e.g. at 42 the toast reads "42秒后重试！".
                    if (time <= 0) {
                        sendMsg(phone);
                    } else {
                        ToolsUtils.showMsg(context, time + "秒后重试！");
                    }
                }
            }
        });
    }

    /**
     * 开个线程处理倒计时
     */
    class ThreadShow implements Runnable {
        /**
         * Ticks once a second until destroyed; each tick lowers time and asks handler to redraw
         * the label while the count is not negative.
         */
        @Override
        public void run() {
            while (!destroyed) {
                try {
                    // Sleeps before decrementing, so the first tick comes one second after the
                    // thread starts.
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    // time keeps falling below zero while idle, but messages stop at 0; e.g. after
                    // sendMsg sets 60, tick 60 brings it to 0 and resets the label, and later
                    // ticks reach -1, -2 with no message. The button checks time <= 0, so negative
                    // values count as idle.
                    time -= 1;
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

    @Override
    protected void initData() {
        // Nothing is loaded; the form starts empty.
        super.initData();

    }

    /**
     * 注册用户提交
     */
    private void getData(final String path) {
        // With no connection only the network error shows. Otherwise fields are checked in order
        // (phone, numeric code, password, matching confirmation, nickname, birthday); the first
        // failure shows a toast and returns before any request.
        if (ToolsUtils.isConnectInternet(context)) {
            Map<String, Object> map = new HashMap<String, Object>();
            String sjh = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
            if ("".equals(sjh)) {
                ToolsUtils.showMsg(context, "请输入手机号码！");
                return;
            } else if (!ToolsUtils.isMobileNO(sjh)) {
                ToolsUtils.showMsg(context, "手机号码格式错误！");
                return;
            } else {
                map.put("phone", sjh);
                // The phone number doubles as the login name.
                map.put("loginName", sjh);
            }
            String yzm = StringUtils.removeAnyTypeStr(editTextYZM.getText().toString().trim());
            if ("".equals(yzm)) {
                ToolsUtils.showMsg(context, "请输入验证码！");
                return;
            } else if (!ToolsUtils.isNumeric(yzm)) {
                ToolsUtils.showMsg(context, "验证码格式错误！");
                return;
            } else {
                map.put("msgCode", yzm);
            }
            // Declared final because the success callback passes the plain password on to
            // setJpushAlias.
            final String mm = StringUtils.removeAnyTypeStr(editTextMM.getText().toString().trim());
            if ("".equals(mm)) {
                ToolsUtils.showMsg(context, "请输入密码！");
                return;
            }
            String qrmm = StringUtils.removeAnyTypeStr(editTextQRMM.getText().toString().trim());
            if ("".equals(qrmm)) {
                ToolsUtils.showMsg(context, "请输入确认密码！");
                return;
            } else if (!mm.equals(qrmm)) {
                ToolsUtils.showMsg(context, "确认密码与密码不符！");
                return;
            }
            String nc = StringUtils.removeAnyTypeStr(editTextNC.getText().toString().trim());
            if ("".equals(nc)) {
                ToolsUtils.showMsg(context, "请输入昵称！");
                return;
            } else {
                map.put("nickName", nc);
            }

            String birthday = StringUtils.removeAnyTypeStr(editTextNL.getText().toString().trim());
            if (!"".equals(birthday)) {
                // The birthday must be strictly before today: a birthday equal to today gives end
                // - now = 0 and is rejected.
                String nowTime = DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);
                long end = DateTimeUtil.getTimeOfLong(birthday, PATTERN_DATETIME_FULL);
                long now = DateTimeUtil.getTimeOfLong(nowTime, PATTERN_DATETIME_FULL);
                if (end - now >= 0) {
                    ToolsUtils.showMsg(DemoCache.getContext(), "生日需小于当前日期！");
                    return;
                }
                map.put("birthday", birthday);
            }
            // Sex goes out as the string "1" or "2".
            map.put("sex", sex + "");
            // The server gets the MD5 hex of the password, while setJpushAlias stores the plain
            // text locally.
            map.put("password", MD5.getStringMD5(mm));
            // Empty when no avatar was chosen, otherwise the path returned by the upload.
            map.put("avatar", StringUtils.removeAnyTypeStr(path));
            map.put("type", "2");
            // This device's JPush registration ID is sent with the account.
            map.put("jpushId", JPushInterface.getRegistrationID(this));
            // A fresh loading dialog is made for each request and replaces the inherited
            // mLoadingDialog field.
            mLoadingDialog = new LoadingView(context);
            mLoadingDialog.show();
            RequestParams params = new RequestParams("http://api.sample.example/app/user/10001");
            // The body is an HttpTo serialized to JSON: a BaseTo header built from this activity
            // plus the params map.
            BaseTo base = new BaseTo(this);
            HttpTo to = new HttpTo();
            to.base = base;
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            // 日志中隐藏密码
            ToolsUtils.showLog("请求注册用户参数", ">>" + toJson.replace(MD5.getStringMD5(mm), "***"));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                    // In xUtils onFinished follows success, error and cancel alike, so the dialog
                    // is dismissed on every outcome.
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    mLoadingDialog.dismiss();

                }

                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求注册用户结果", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // "000" in base.code marks success; any other code shows the server's
                    // base.msg.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        // The user object is read from params.user; if it parses to null nothing
                        // is saved and the screen stays open.
                        user = JSONObject.parseObject(jsonData.getString("user"), User.class);
                        if (user != null) {
                            // Receives the plain password typed by the user, which it stores for
                            // later sign-in.
                            setJpushAlias(mm);
                        } else {
                            ToolsUtils.showMsg(context, "用户信息不存在！");
                        }
                    } else {
                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                    }
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this request code is used; a cancelled pick leaves any
        // earlier headPath unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            // The picker returns the cropped file path in the "file_path" extra; it is normalized
            // like the text fields.
            headPath = data.getStringExtra("file_path");
            headPath = StringUtils.removeAnyTypeStr(headPath);
            userHead.setImageBitmap(ToolsUtils.getBitmapFromPath(headPath));
        }
    }

    /**
     * 上传头像
     */
    private void updateAvatar() {
        // Runs the same checks as getData before uploading, so the user sees form errors before
        // the upload; getData checks them again after the upload succeeds.
        if (TextUtils.isEmpty(headPath)) {
            ToolsUtils.showMsg(context, "图片地址不存在！");
            return;
        } else {
            ToolsUtils.showLog("图片地址", "" + headPath);
        }
        File file = new File(headPath);
        if (file == null) {
            ToolsUtils.showMsg(context, "图片不存在或者已被删除！");
            return;
        }
        String sjh = StringUtils.removeAnyTypeStr(editTextYFM.getText().toString().trim());
        if ("".equals(sjh)) {
            ToolsUtils.showMsg(context, "请输入手机号码！");
            return;
        } else if (!ToolsUtils.isMobileNO(sjh)) {
            ToolsUtils.showMsg(context, "手机号码格式错误！");
            return;
        }
        String yzm = StringUtils.removeAnyTypeStr(editTextYZM.getText().toString().trim());
        if ("".equals(yzm)) {
            ToolsUtils.showMsg(context, "请输入验证码！");
            return;
        } else if (!ToolsUtils.isNumeric(yzm)) {
            ToolsUtils.showMsg(context, "验证码格式错误！");
            return;
        }
        String mm = StringUtils.removeAnyTypeStr(editTextMM.getText().toString().trim());
        if ("".equals(mm)) {
            ToolsUtils.showMsg(context, "请输入密码！");
            return;
        }
        String qrmm = StringUtils.removeAnyTypeStr(editTextQRMM.getText().toString().trim());
        if ("".equals(qrmm)) {
            ToolsUtils.showMsg(context, "请输入确认密码！");
            return;
        } else if (!mm.equals(qrmm)) {
            ToolsUtils.showMsg(context, "确认密码与密码不符！");
            return;
        }
        String nc = StringUtils.removeAnyTypeStr(editTextNC.getText().toString().trim());
        if ("".equals(nc)) {
            ToolsUtils.showMsg(context, "请输入昵称！");
            return;
        }
        String birthday = StringUtils.removeAnyTypeStr(editTextNL.getText().toString().trim());
        if (!"".equals(birthday)) {
            String nowTime = DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);
            long end = DateTimeUtil.getTimeOfLong(birthday, PATTERN_DATETIME_FULL);
            long now = DateTimeUtil.getTimeOfLong(nowTime, PATTERN_DATETIME_FULL);
            if (end - now >= 0) {
                ToolsUtils.showMsg(DemoCache.getContext(), "生日需小于当前日期！");
                return;
            }
        }
        mLoadingDialog = new LoadingView(context);
        mLoadingDialog.show();
        // Multipart post carrying the image as "file" and a fixed "submit" field.
        RequestParams params = new RequestParams("http://api.sample.example/app/upload");
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        params.addBodyParameter("submit", "提交");
        // The handle is kept so the close button of the retry dialog can cancel this upload
        // through dialogMiss.
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure shows a toast and the retry dialog, which lets the user
                // upload again or register without an avatar.
                ToolsUtils.showMsg(RegisterUserActivity.this.context, "头像上传失败！");
                mLoadingDialog.dismiss();
                showNormalDialogImg("头像上传失败！");
            }

            @Override
            public void onFinished() {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("上傳頭像返回结果", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                // On success the server path in params.path becomes the avatar value for
                // registration, chaining straight into getData.
                if ("000".equals(jsonStatus.getString("code"))) {
                    JSONObject jsonData = jsonObjec.getJSONObject("params");
                    String newPaht = jsonData.getString("path");
                    getData(newPaht);
                } else {
                    // A non-success code shows the server message in both the retry dialog and a
                    // toast.
                    showNormalDialogImg(jsonStatus.getString("msg"));
                    ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                }
            }
        });
    }


    /**
     * 頭像上傳失敗重試
     *
     * @param msg
     */
    private void showNormalDialogImg(String msg) {
        // Not cancelable, so the user must choose: retry re-runs updateAvatar with the current
        // fields, close cancels the stored upload and registers with an empty avatar.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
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
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogMiss();
                        getData("");
                    }
                });
        // 显示
        normalDialog.setCancelable(false);
        normalDialog.show();
    }

    /**
     * 保存用户信息并关闭界面
     */
    private void setJpushAlias(String pwd) {
        // Writes the new account under the keys as named: the server-issued yxPassword under
        // "PASSWORF", the plain login password under "PASSWORF_NEWS", and user.type as userStatus;
        // commit writes synchronously before the screen closes.
        mEditor.putString("UID", user.uid);
        mEditor.putString("PASSWORF", user.yxPassword);
        mEditor.putString("LOGIN_NAME", user.userNum);
        mEditor.putString("LOGIN_NAME_NEWS", user.phone);
        mEditor.putString("PASSWORF_NEWS", pwd);
        mEditor.putString("NAME", user.nickName);
        mEditor.putInt("userStatus", user.type);
        mEditor.commit();
        // The caller receives RESULT_OK to know registration completed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 请求验证码
     *
     * @param phone
     */
    private void sendMsg(String phone) {
        // Unlike getData, no connectivity check is made here; a network failure arrives in
        // onError.
        mLoadingDialog = new LoadingView(context);
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://api.sample.example/app/user/10010");
        BaseTo base = new BaseTo(this);
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求发送验证码参数", ">>" + toJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                mLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shows a generic data error; onFinished still dismisses the dialog, and time is
                // untouched, so the user can try again at once.
                ToolsUtils.showMsg(context, R.string.err_data);
            }

            @Override
            public void onFinished() {
                mLoadingDialog.dismiss();

            }

            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("发送验证码返回结果", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                if ("000".equals(jsonStatus.getString("code"))) {
                    ToolsUtils.showMsg(context, "验证码已发送，请注意查收！");
                    // Starting the countdown here, only after a success code, means a failed
                    // request never locks the button.
                    time = n_time;
                } else {
                    ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                }
            }
        });
    }


    /**
     * 保存用户信息失败重试
     *
     * @param msg
     */
    private void showNormalDialog(String msg, final String pwd) {
        // Not cancelable; retry calls setJpushAlias again with the same password, and close only
        // cancels the stored upload handle.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.ic_logo);
        normalDialog.setTitle("错误");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setJpushAlias(pwd);
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogMiss();
                    }
                });
        normalDialog.setCancelable(false);
        // 显示
        normalDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so ThreadShow leaves its loop once its current sleep ends,
        // allowing at most one more tick.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void dialogMiss() {
        // cancelable stays null until updateAvatar has posted an upload, so the check guards
        // closing before any upload.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
