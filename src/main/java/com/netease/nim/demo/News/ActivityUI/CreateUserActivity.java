/*
 * Creates a temporary user account on the server and then logs that account into the NIM IM
 * service, ending on the main screen. onCreate checks the basic permissions and either calls
 * createUser at once or requests the permissions first. After the permission result, createUser
 * runs whatever that result was. A successful server reply is written to the shared preferences,
 * and doLogin reads it back for the IM login, so the commit must come before the login. Each
 * failure opens a non-cancelable dialog: retry repeats the step that failed (the server request or
 * the IM login), and close finishes the activity.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description : 该页面用来创建临时用户并登陆
 */

public class CreateUserActivity extends BaseActivity implements LoadingView.CallbackInterface {
    /**
     * Set to this activity in init and used as the Context for toasts, dialogs and loading views.
     */
    private Context context;

    //获取读写、相机权限
    private final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Ties the MPermission request to the annotated granted and denied handlers below.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    //当前请求，可取消
    private Callback.Cancelable cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because it sets context, which the permission check and createUser
        // use.
        init();
        initView();
        initData();
        getData();

        // If every permission is already held, the user is created immediately; otherwise creation
        // waits for onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(context, BASIC_PERMISSIONS)){
            createUser();
        } else {
            requestBasicPermission();
        }
    }

    @Override
    public void dialogMiss() {
        // Called through LoadingView.CallbackInterface to stop the pending user-creation request;
        // cancelable stays null until createUser has posted at least once.
        if (cancelable !=null){
            cancelable.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_user;
    }

    @Override
    protected void init() {
        super.init();
        context = this;
    }

    /**
     * 基本权限管理
     */
    private void requestBasicPermission() {
        // Logs the current permission state before the system prompt appears.
        MPermission.printMPermissionResult(true, this, BASIC_PERMISSIONS);
        MPermission.with(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(BASIC_PERMISSIONS)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // MPermission routes the result by request code to onBasicPermissionSuccess or
        // onBasicPermissionFailed. createUser then runs for any request code and any outcome, so a
        // denial only produces a toast and does not stop the flow.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        createUser();
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        MPermission.printMPermissionResult(true, this, BASIC_PERMISSIONS);
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        // Reached both for a plain denial and for never-ask-again, because both annotations sit on
        // this method.
        Toast.makeText(context, "未全部授权，部分功能可能无法正常运行！", Toast.LENGTH_SHORT).show();
        MPermission.printMPermissionResult(false, this, BASIC_PERMISSIONS);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    //从服务器获取用户信息并登陆
    private void createUser(){
        // Dismisses a loading view left from an earlier attempt, for example after retry, so only
        // one is showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingView(context);
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://test.host.example/app/user/10001");
        BaseTo base = new BaseTo(CreateUserActivity.this);
        HttpTo mHttpTo = new HttpTo();
        mHttpTo.base = base;
        // The request body is the HttpTo wrapper serialized to JSON, with its base field built
        // from this activity.
        String sjc = JSONObject.toJSONString(mHttpTo);
        params.setBodyContent(sjc);
        ToolsUtils.showLog("请求创建临时用户参数", ">>" + sjc);
        // The returned handle is kept so that dialogMiss can cancel the request.
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 结果中含有用户密码，只记录长度
                ToolsUtils.showLog("请求创建临时用户结果", ">>" + (result == null ? 0 : result.length()));
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                // A base.code of "000" marks success. Any other code shows the server's msg text
                // in the error dialog, whose retry calls createUser again.
                if ("000".equals(jsonStatus.getString("code"))){
                    // The user is read from params.user as a JSON string and mapped to User; a
                    // null result counts as failure.
                    User user = JSONObject.parseObject(jsonObjec.getJSONObject("params").getString("user"), User.class);
                    if (user != null){
                        // Saved under UID, PASSWORF, LOGIN_NAME and NAME; doLogin later reads
                        // LOGIN_NAME as the account and PASSWORF as the token.
                        mEditor.putString("UID", user.uid);
                        mEditor.putString("PASSWORF", user.password);    //保存密码
                        mEditor.putString("LOGIN_NAME", user.userNum);
                        mEditor.putString("NAME", user.nickName);
                        // commit writes synchronously, so the values are already stored when
                        // doLogin reads them on the next line.
                        mEditor.commit();
                        //登陆IM
                        doLogin();
                    } else {
                        showNormalDialog("初始化失败！", 0);
                        ToolsUtils.showMsg(context, "用户信息不存在！");
                    }
                } else {
                    showNormalDialog(jsonStatus.getString("msg"), 0);
                    ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request or network errors land here, and the dialog's retry repeats createUser.
                ToolsUtils.showMsg(context, R.string.err_data);
                showNormalDialog("系统异常！", 0);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading view is
                // dismissed on every path.
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * sel picks what retry repeats: 0 reruns createUser, and any other value reruns doLogin. Close
     * finishes the activity.
     */
    private void showNormalDialog(String msg, final int sel) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.ic_logo);
        normalDialog.setTitle("错误");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sel == 0){
                            createUser();
                        } else {
                            doLogin();
                        }
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // 显示
        normalDialog.setCancelable(false);
        // The dialog is non-cancelable, so back or an outside tap cannot dismiss it; the user must
        // pick retry or close.
        normalDialog.show();
    }

    /**
     *使用IM登陆
     */
    private void doLogin() {
        // A local loading view, separate from mLoadingDialog, so the IM login callbacks dismiss
        // only their own view.
        final LoadingView loadingDialog = new LoadingView(context);
        loadingDialog.show();
        // The empty-string defaults are what doLogin uses if createUser has stored nothing.
        final String account = mSharedPreferences.getString("LOGIN_NAME", "");
        final String token = mSharedPreferences.getString("PASSWORF", "");
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        loadingDialog.dismiss();
                        ToolsUtils.showLog("IM登陆状态", "：成功！");
                        // On success, the account is cached and saved to Preferences,
                        // notifications are set up, and the main screen is started before this
                        // activity finishes.
                        DemoCache.setAccount(account);
                        saveLoginInfo(account, token);
                        // 初始化消息提醒
                        initNotificationConfig();
                        MainActivity.start(context, null);
                        finish();
                    }
                    @Override
                    public void onFailed(int code) {
                        loadingDialog.dismiss();
                        ToolsUtils.showLog("IM登陆状态", "：失败！");
                        // Passing 1 makes retry repeat only the IM login with the stored
                        // credentials, without creating a new user.
                        showNormalDialog("IM系统异常！", 1);
                    }
                    @Override
                    public void onException(Throwable exception) {
                        loadingDialog.dismiss();
                        showNormalDialog("IM系统异常！", 1);
                        ToolsUtils.showLog("IM登陆状态", "：异常！" + exception.getMessage());
                    }
                };
        // Starts the asynchronous NIM login; the result arrives in the callback above.
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    //保存登陆状态
    private void saveLoginInfo(final String account, final String token) {
        // Persists the account and token through Preferences, apart from the values createUser
        // saved in the shared preferences.
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * 初始化消息提醒
     */
    private void initNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // If no status-bar config is stored, the DemoCache default is used and saved so later
        // reads find it.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void getData() {
        super.getData();
    }

}
