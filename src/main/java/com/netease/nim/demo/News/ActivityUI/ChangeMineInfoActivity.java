/*
 * Lets the signed-in user view and edit their nickname, birthday, sex and avatar, loading the
 * profile from the server on pull-down and saving it back from the form. Save either posts the
 * form at once or, when a new image has been picked, first uploads it as multipart, keeps the
 * returned server path in webUrl and then posts the form with that path. A server code of 203
 * during loading opens a login menu whose choice leads to the login screen. Night or day colors
 * are applied at start and again whenever an IsNight event arrives on the main thread.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.SelectTime2Poupview;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements LoadingView.CallbackInterface through dialogMiss and LoginApp.LoginAppInterface
 * through clickOK, and hands itself to the login menu through listItemClikc.
 */
public class ChangeMineInfoActivity extends BaseActivity implements LoadingView.CallbackInterface,LoginApp.LoginAppInterface {
    /**
     * Request code passed to the image picker; onActivityResult matches it to take the picked file
     * path.
     */
    private static final int PICK_AVATAR_REQUEST=14;
    /**
     * Date-only pattern used by checkInfo both to format today and to parse the entered birthday,
     * so the two are compared at day precision.
     */
    private static final String PATTERN_DATETIME_FULL="yyyy-MM-dd";
    @ViewInject(R.id.img_btn_left)
    private ImageView img_btn_left;
    @ViewInject(R.id.lab_nc)
    private TextView labNC;
    @ViewInject(R.id.lab_nl)
    private TextView labNL;
    @ViewInject(R.id.lab_sex)
    private TextView labSext;
    @ViewInject(R.id.ed_nc)
    private EditText editTextNC;
    /**
     * Birthday field; the date popup opened from ll_sr is given this view, and checkInfo reads its
     * text back.
     */
    @ViewInject(R.id.ed_nl)
    private TextView editTextNL;
    @ViewInject(R.id.btn_save)
    private Button btnSave;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rGroup;
    @ViewInject(R.id.top)
    private RelativeLayout top;
    @ViewInject(R.id.rl_sex)
    private RelativeLayout rl_sex;
    @ViewInject(R.id.ll_sr)
    private RelativeLayout ll_sr;
    @ViewInject(R.id.llyt_nickname)
    private LinearLayout llyt_nickname;
    @ViewInject(R.id.user_head)
    private HeadImageView userHead;
    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout pullToRefreshLayout;
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;
    private Context context;
    /**
     * Sex code sent to the server: 1 for the first radio button, 2 for the second. It starts at 1
     * and is kept in step by the radio listener and by the loaded profile.
     */
    private int sex=1;

    User user;
    /**
     * Night flag, read from preference key IS_NIGHT at creation and replaced by each IsNight
     * event.
     */
    private boolean isNight=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built so IsNight events reach onMessageEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Read before init, initView and initData run, so the initNight call in initData already
        // sees the stored value.
        isNight=mSharedPreferences.getBoolean("IS_NIGHT",false);
        init();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_info;
    }

    @Override
    protected void init() {
        super.init();
        context=this;
        // The login menu opened by loginAg reports back through this field, so it must be set
        // before any profile load can reach the 203 branch.
        listItemClikc = this;
    }

    @Override
    @SuppressLint("NewApi")
    protected void initView() {
        super.initView();
        ivRight.setVisibility(View.GONE);
        txtMenu.setText("跳过");
        txtMenu.setVisibility(View.GONE);
        txtMenu.setVisibility(View.VISIBLE);
        txtTitle.setText("修改信息");
        txtMenu.setVisibility(View.INVISIBLE);
        txtMenu.setBackground(null);
        txtTitle.setGravity(Gravity.CENTER);
        // 设置字体
        txtTitle.setTypeface(DemoCache.typeface);
        //设置字体
        btnSave.setTypeface(DemoCache.typeface);
        labNC.setTypeface(DemoCache.typeface);
        editTextNL.setTypeface(DemoCache.typeface);
        labNL.setTypeface(DemoCache.typeface);
        labSext.setTypeface(DemoCache.typeface);
        txtMenu.setTypeface(DemoCache.typeface);
        // Shows the avatar for the cached account before any server data arrives.
        userHead.loadBuddyAvatar(DemoCache.getAccount());
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // 获取变更后的选中项的ID
                int radioButtonId = checkedId;
                // Maps the checked button to the sex code; any other id leaves sex unchanged.
                switch (radioButtonId){
                    case R.id.rd_sex_nan:
                        sex=1;
                        break;
                    case R.id.rd_sex_nv:
                        sex=2;
                        break;
                }
            }
        });
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns a single image cropped to 720 by 720 through onActivityResult
                // under PICK_AVATAR_REQUEST.
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.input_panel_null;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(ChangeMineInfoActivity.this, PICK_AVATAR_REQUEST, option);
            }
        });
        ll_sr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectTime2Poupview selectTimePoupview=new SelectTime2Poupview(context,editTextNL);
                selectTimePoupview.initView(editTextNL);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // headPath stays empty until an image is picked, so an empty path saves the form
                // directly, while a picked image is uploaded first and updateAvatar calls getData
                // once the upload succeeds.
                if("".equals(headPath)) {
                    getData();
                } else {
                    updateAvatar();
                }
            }
        });
        // Pull-up is disabled, so pull-down is the only gesture, and it reloads the profile
        // through getMyInfoData.
        pullToRefreshLayout.setPullUpEnable(false);
        pullToRefreshLayout.autoRefresh();
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                getMyInfoData();
            }

            @Override
            public void onPullUpToRefresh() { }
        });
        editTextNC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Only warns about emoji while typing; the text itself is left as it is, and
                // checkInfo rejects it at save time.
                String str=editable.toString();
                str= StringUtils.removeAnyTypeStr(str);
                if(!"".equals(str)) {
                    if(ToolsUtils.containsEmoji(str)) {
                        ToolsUtils.showMsg(context,"不支持emoji表情符号！");
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight=event.isNight();
        initNight();
    }
    @Override
    protected void initData() {
        super.initData();
        initNight();
    }

    /**
     * @Description 获取用户信息
     */
    private void getMyInfoData(){
        // 验证网络是否正常
        if (ToolsUtils.isConnectInternet(context)) {
            // The body is a JSON object whose base carries uid and token from preferences; a
            // missing value is sent as an empty string.
            RequestParams params=new RequestParams("http://test.app.example/app/user/10008");
            BaseTo base=new BaseTo(this);
            base.uid= mSharedPreferences.getString("UID","");
            base.token=mSharedPreferences.getString("token","");
            HttpTo to=new HttpTo();
            to.base=base;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求获取用户信息参数", ">>" + toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("获取用户信息返回结果", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    // Code 000 means success; the user is then parsed from the string held in
                    // params.user.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        user= JSONObject.parseObject(jsonData.getString("user"), User.class);
                        if(user!=null) {
                            userHead.loadBuddyAvatar(DemoCache.getAccount());
                            editTextNC.setText(StringUtils.removeAnyTypeStr(user.nickName));
                            editTextNL.setText(StringUtils.removeAnyTypeStr(user.birthday));
                            // Any sex value other than 1 or 2, for example 0, falls back to 1, so
                            // the radio group and the sex field always agree.
                            if(user.sex==1) {
                                sex=1;
                                rGroup.check(R.id.rd_sex_nan);
                            } else if(user.sex==2) {
                                sex=2;
                                rGroup.check(R.id.rd_sex_nv);
                            }else {
                                sex=1;
                                rGroup.check(R.id.rd_sex_nan);
                            }
                        } else {
                            ToolsUtils.showMsg(context,"用户信息不存在！");
                        }
                    } else {
                        // Code 203 opens the login menu with selection 1, and the server message
                        // is shown for every code other than 000, 203 included.
                        if("203".equals(jsonStatus.getString("code"))) {
                            loginAg(1);
                        }
                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg") );
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) { }

                @Override
                public void onFinished() {
                    // Stops the refresh spinner after success, error or cancel; the offline branch
                    // below stops it itself because no request is sent.
                    pullToRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            pullToRefreshLayout.setRefreshing(false);
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }
    @Override
    protected void getData() {
        // Saves the form: checkInfo returns the validated fields, which are sent as params
        // together with avatar set to webUrl. webUrl is empty unless an upload has succeeded, so a
        // plain save sends an empty avatar value.
        super.getData();
        // 验证网络是否正常
        if (ToolsUtils.isConnectInternet(context)) {
            Map<String, Object> map =checkInfo();
            if(map!=null) {
                mLoadingDialog=new LoadingView(context);
                mLoadingDialog.show();
                RequestParams params=new RequestParams("http://test.app.example/app/user/10009");
                BaseTo base=new BaseTo(this);
                base.uid= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("UID",""));
                base.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token",""));
                HttpTo to=new HttpTo();
                to.base=base;
                map.put("avatar",webUrl);
                to.params=map;
                String toJson = JSONObject.toJSONString(to);
                params.setBodyContent(toJson);
                ToolsUtils.showLog("请求保存用户参数", ">>" + toJson);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToolsUtils.showLog("请求保存用户结果", ">>" + result);
                        JSONObject jsonObjec = JSONObject.parseObject(result);
                        JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                        if ("000".equals(jsonStatus.getString("code"))) {
                            JSONObject jsonData = jsonObjec.getJSONObject("params");
                            user= JSONObject.parseObject(jsonData.getString("user"), User.class);
                            if(user!=null) {
                                ToolsUtils.showMsg(context,"信息已更新成功！");
                                // RESULT_OK tells the calling screen the profile changed before
                                // this one closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToolsUtils.showMsg(context,"用户信息不存在！");
                            }
                        } else {
                            ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg") );
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToolsUtils.showMsg(context,"信息更新失败！");
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) { }

                    @Override
                    public void onFinished() {
                        mLoadingDialog.dismiss();
                    }
                });
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }
    /**
     * Signs in to the IM SDK with the given account and token. On success it caches the account,
     * stores both IM credentials and the news name and password, and copies type, uid and token
     * from the user field, which must be non-null by then.
     */
    private void login(String account, String token,final String accountNEWS,final String tokenNEWS) {
        mLoadingDialog=new LoadingView(context);
        mLoadingDialog.show();
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                ToolsUtils.showLog("用户登录成功", "！！！！！！！！！！！！！！！！！！！！！！");
                mLoadingDialog.dismiss();
                DemoCache.setAccount(account);
                saveLoginInfo(account, token);
                mEditor.putString("LOGIN_NAME_NEWS",  StringUtils.removeAnyTypeStr(accountNEWS));
                mEditor.putString("PASSWORF_NEWS",  StringUtils.removeAnyTypeStr(tokenNEWS));
                mEditor.putInt("userStatus",user.type);
                mEditor.putString("UID",user.uid);
                mEditor.putString("token",user.token);
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                mEditor.commit();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code) {
                mLoadingDialog.dismiss();
                // Codes 302 and 404 get the generic failure text; any other code is shown with its
                // number.
                if (code == 302 || code == 404) {
                    Toast.makeText(ChangeMineInfoActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangeMineInfoActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(ChangeMineInfoActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
                mLoadingDialog.dismiss();
            }
        });
    }
    // 保存登录信息
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under the avatar request code updates headPath; a cancelled pick
        // keeps any earlier path, so the next save still uploads that image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_AVATAR_REQUEST:
                    headPath =StringUtils.removeAnyTypeStr(data.getStringExtra("file_path"));
                    userHead.setImageBitmap(ToolsUtils.getBitmapFromPath(headPath));
                    break;
                default:
                    break;
            }
        }
    }
    private LoadingView loadingHead;
    /**
     * headPath holds the picked local image and webUrl the server path from the upload. Both start
     * empty and are not reset after a save, so once set they are reused by later saves.
     */
    private String headPath="",webUrl="";
    private void updateAvatar() {
        // Validates the form before uploading, so a bad nickname or birthday stops here before any
        // network call.
        Map<String, Object> map =checkInfo();
        if(map!=null) {
            if (TextUtils.isEmpty(headPath)) {
                ToolsUtils.showMsg(context, "图片地址不存在！");
            } else {
                ToolsUtils.showLog("图片地址", "" + headPath);
                File file = new File(headPath);
                if (file == null) {
                    ToolsUtils.showMsg(context, "图片不存在或者已被删除！");
                    return;
                }
                loadingHead = new LoadingView(context);
                loadingHead.show();
                // Posts the file as multipart field file with a submit field. On code 000,
                // params.path becomes webUrl and getData saves the form with it; any failure opens
                // the retry dialog.
                RequestParams params = new RequestParams("http://test.app.example/app/upload");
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
                            webUrl = jsonData.getString("path");
                            getData();
                        } else {
                            // The server message appears both in the retry dialog and as a toast.
                            showNormalDialogImg(jsonStatus.getString("msg"));
                            ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToolsUtils.showMsg(context, "头像上传失败！");
                        showNormalDialogImg("头像上传失败！");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        loadingHead.dismiss();
                    }
                });
            }
        }
    }
    private void showNormalDialogImg(String msg) {
        // The dialog cannot be dismissed without a choice: retry repeats the whole upload, while
        // cancel saves the profile at once with whatever webUrl currently holds.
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
                        getData();
                    }
                });
        // 显示
        normalDialog.setCancelable(false);
        normalDialog.show();
    }
    /**
     * @Description  验证信息
     */
    private Map<String, Object> checkInfo() {
        // Returns the fields to save, or null after showing a message when a check fails. The keys
        // are nickName, an optional birthday and sex; getData adds avatar afterwards.
        Map<String, Object> map=new HashMap<>();
        // 昵称
        String nc = StringUtils.removeAnyTypeStr(editTextNC.getText().toString().trim());
        // 验证信息
        if ("".equals(nc)) {
            ToolsUtils.showMsg(context, "昵称不可为空！");
            return null;
        }  else {
            // length counts Java chars, so fifteen Chinese characters pass, while a character
            // outside the basic plane counts as two.
            if(nc.length()>15) {
                ToolsUtils.showMsg(context, "昵称最大长度不能超过15个字符！");
                return null;
            }
            if(ToolsUtils.containsEmoji(nc)) {
                ToolsUtils.showMsg(context,"昵称不支持emoji表情符号！");
                return null;
            }
            map.put("nickName",nc);
        }
        // Birthday is optional; an empty field adds no birthday key at all.
        String birthday= StringUtils.removeAnyTypeStr(editTextNL.getText().toString().trim());
        if(!"".equals(birthday)) {
            String nowTime= DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);
            long end= DateTimeUtil.getTimeOfLong(birthday,PATTERN_DATETIME_FULL);
            long now= DateTimeUtil.getTimeOfLong(nowTime,PATTERN_DATETIME_FULL);
            // Both dates are parsed with the same date-only pattern, so picking today gives end
            // minus now equal to 0 and is rejected; only dates strictly before today pass.
            if(end-now>=0) {
                ToolsUtils.showMsg(DemoCache.getContext(), "生日需小于当前日期！");
                return null;
            }
            map.put("birthday",birthday);
        }
        // Sex is always sent as a string, for example the value 2 becomes text 2.
        map.put("sex",sex+"");
        return map;
    }
    @Override
    public void dialogMiss() {
        // Called when the loading view is dismissed; cancels the stored request handle only when
        // one is set.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
    // 原生登入
    @Override
    public void clickOK(int sel) {
        // Opens the login screen with extra sel fixed at 1, uses the menu's choice as request
        // code, then closes the menu.
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, sel);
        if(loginApp!=null){
            loginApp.dismiss();
        }
    }
    // 登录菜单
    private LoginApp loginApp;
    private LoginApp.LoginAppInterface listItemClikc;
    /**
     * Builds a new menu on each call and keeps it in loginApp so clickOK can dismiss it.
     */
    private void loginAg(int sel) {
        loginApp = new LoginApp(context, sel, listItemClikc);
        loginApp.show();
    }
    private org.xutils.common.Callback.Cancelable cancelable;
    private void initNight(){
        // Night mode uses the dark color for the header and refresh area with white title text;
        // day mode uses my_color with the dark color for the title, and the three rows switch
        // between matching backgrounds.
        if(isNight){
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            pullToRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            img_btn_left.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            llyt_nickname.setBackgroundResource(R.drawable.bg_button_wirter_night);
            rl_sex.setBackgroundResource(R.drawable.bg_button_wirter_night);
            ll_sr.setBackgroundResource(R.drawable.bg_button_wirter_night);
        }else {
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            pullToRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            img_btn_left.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            llyt_nickname.setBackgroundResource(R.drawable.bg_button_wirter);
            rl_sex.setBackgroundResource(R.drawable.bg_button_wirter);
            ll_sr.setBackgroundResource(R.drawable.bg_button_wirter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
