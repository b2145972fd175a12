/*
 * Collects a newly registered user's profile (avatar, sex, nickname and birthday) and posts it to
 * the server. init reads an optional third-party login record from shared preferences, and
 * initData uses it to prefill the avatar and nickname. A save click runs getData, which either
 * calls updateInfo directly or first calls updateAvatar; on upload success updateAvatar stores the
 * returned server path in mypath and then calls updateInfo. Failures open a dialog whose sel
 * argument decides what Retry and Skip rerun. Skipping or saving successfully sets RESULT_OK
 * before finishing.
 */
package com.netease.nim.demo.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.OtherLoginBean;
import com.netease.nim.demo.News.Bean.User;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.SelectTime3Poupview;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterWS_InfoActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.user_head)
    private HeadImageView userHead;
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;
    @ViewInject(R.id.rd_sex_nan)
    private RadioButton rbNan;
    @ViewInject(R.id.rd_sex_nv)
    private RadioButton rbNv;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rGroup;
    @ViewInject(cn.smssdk.gui.R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.nian)
    private TextView txtNian;
    @ViewInject(R.id.yue)
    private TextView txtYue;
    @ViewInject(R.id.rr)
    private TextView txtRi;

    /**
     * Gender code sent as the "sex" string: 1 for the rd_sex_nan button and 2 for rd_sex_nv. It
     * defaults to 1 until a radio change fires.
     */
    private int sex = 1;
    /**
     * Local path of a newly picked avatar, set in onActivityResult. The empty string means no new
     * avatar, and getData then skips the upload.
     */
    private String headPath = "";
    /**
     * Server path returned by the upload. updateInfo sends it as "avatar" only when it is
     * non-empty.
     */
    private String mypath = "";
    /**
     * Stays null unless preferences held a non-empty JSON string under "OtherLoginBean".
     */
    OtherLoginBean otherLoginBean;
    /**
     * Recreated on each validated updateInfo request and dismissed in that request's onFinished;
     * it is separate from the inherited mLoadingDialog used by the upload.
     */
    private LoadingView loadingView;
    @Override
    protected int getLayoutId() {
        return R.layout.ws_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initData, because initData reads otherLoginBean, which init sets.
        // initView runs before initData, so the prefilled avatar replaces the one loaded by login
        // name.
        init();
        initView();
        initData();
    }

    /**
     * 初始化
     */
    protected void init() {
        super.init();
        context = this;
        // The stored value is a JSON string. The "" default means nothing is parsed and the bean
        // stays null.
        String str= (String) AppSharePreferenceMgr.get(context,"OtherLoginBean","");
        if(!StringUtil.isEmpty(str)){
          otherLoginBean= JSON.parseObject(str,OtherLoginBean.class);
        }
    }

    /**
     * 界面初始化
     */
    @TargetApi(16)
    protected void initView() {
        super.initView();
        txtTitle.setText("完善资料");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        ivRight.setVisibility(View.GONE);
        txtMenu.setBackground(null);
        txtMenu.setText("跳过");
        txtMenu.setTypeface(DemoCache.typeface);
        // Shows the avatar for the stored login name. initData may overwrite it with the
        // third-party image.
        userHead.loadBuddyAvatar(mSharedPreferences.getString("LOGIN_NAME",""));
        // The group listener and both per-button listeners all set sex and force the two buttons
        // to be exclusive. Android's setChecked does not call listeners again when the state is
        // unchanged, so these cross calls do not loop.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rd_sex_nan:
                        sex = 1;
                        rbNan.setChecked(true);
                        rbNv.setChecked(false);
                        break;
                    case R.id.rd_sex_nv:
                        sex = 2;
                        rbNan.setChecked(false);
                        rbNv.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
        rbNan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sex = 1;
                    rbNan.setChecked(true);
                    rbNv.setChecked(false);
                }
            }
        });
        rbNv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sex = 2;
                    rbNan.setChecked(false);
                    rbNv.setChecked(true);
                }
            }
        });
        // The birthday fields start at 1999-01-01 until the date popup writes new values.
        String [] dateTime= {"1999", "01", "01"};
        txtNian.setText(dateTime[0]);
        txtYue.setText(dateTime[1]);
        txtRi.setText(dateTime[2]);
    }
    /**
     *  数据初始化
     */
    protected void initData() {
        super.initData();
        // Prefill happens only when a third-party login record exists; otherwise the fields keep
        // their layout defaults.
        if(otherLoginBean!=null){
            userHead.loadAvatar(otherLoginBean.headImageUrl);
            et_nickname.setText(otherLoginBean.name);
        }

    }
    /**
     * xUtils binds these view ids to this handler by annotation, so no listener is set in code.
     */
    @Event(value = {R.id.img_back, R.id.txt_tg, R.id.user_head, R.id.btn_save,R.id.popop,R.id.tv_go_phone},
            type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.txt_tg:
                // Skipping returns RESULT_OK, the same result as a successful save, and records
                // the "perfectInfo_skip" analytics event.
                setResult(RESULT_OK);
                MobclickAgent.onEvent(this, "perfectInfo_skip");
                this.finish();
                break;
            case R.id.user_head:
                // Requests a single picture cropped to 720x720. The result comes back to
                // onActivityResult under request code 14.
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.input_panel_null;
                option.crop = true;
                option.multiSelect = false;
                option.cropOutputImageWidth = 720;
                option.cropOutputImageHeight = 720;
                PickImageHelper.pickImage(context, PICK_AVATAR_REQUEST, option);
                break;
            case R.id.btn_save:
                getData();
                break;
            case R.id.popop:
                // The popup writes the chosen year, month and day straight into the three text
                // views that updateInfo later reads.
                SelectTime3Poupview utilWindow = new SelectTime3Poupview(context, txtNian,txtYue,txtRi);
                utilWindow.initView(view);
                break;
            default:
                break;
        }
    }
    private final static int PICK_AVATAR_REQUEST = 14;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for the avatar request are handled. The image is shown at once, but it
        // is uploaded only when the user saves.
        if (resultCode == RESULT_OK && requestCode == PICK_AVATAR_REQUEST) {
            headPath=StringUtils.removeAnyTypeStr(data.getStringExtra("file_path"));
            userHead.setImageBitmap(ToolsUtils.getBitmapFromPath(headPath));
        }
    }
    @Override
    protected void getData() {
        super.getData();
        // With no picked image, mypath is cleared so no avatar is sent. Otherwise the upload runs
        // first and chains into updateInfo.
        if("".equals(headPath)){
            mypath="";
            updateInfo();
        }else{
            updateAvatar();
        }
    }

    private void updateInfo(){
        // Offline, nothing is sent and only a network error message appears.
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://api.sample.example/app/user/10009");  //初始化请求参数
            // The body is JSON of the form {base:{uid,token,...},
            // params:{sex,nickName,birthday,avatar?}}.
            BaseTo baseTo=new BaseTo(this);
            baseTo.uid= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("UID",""));
            baseTo.token= StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token",""));
            HttpTo httpTo=new HttpTo();
            httpTo.base=baseTo;

            Map<String,Object> params2=new HashMap<String,Object>();
            if(!"".equals(mypath)){
                params2.put("avatar",mypath);
            }
            params2.put("sex",""+sex);

            // An empty nickname stops the request before any loading view is shown.
            if(StringUtil.isEmpty(et_nickname.getText().toString())){
                ToolsUtils.showMsg(DemoCache.getContext(),"请输入昵称！");
            }else{
                params2.put("nickName",""+et_nickname.getText().toString().trim());
                // Joins the three fields into yyyy-MM-dd, for example "1999" "01" "01" gives
                // "1999-01-01".
                String tim=txtNian.getText().toString().trim()+"-"+txtYue.getText().toString().trim()+"-"+txtRi.getText().toString().trim();
                String str= StringUtils.removeAnyTypeStr(tim);
              if(!"".equals(str)){
                    String today = DateTimeUtil.getCurrentDateTime("yyyy-MM-dd");
                    long selectDateTime = DateTimeUtil.getTimeOfLong(str, "yyyy-MM-dd");
                    long todayDateTime = DateTimeUtil.getTimeOfLong(today, "yyyy-MM-dd");
                    // The birthday must be strictly before today. Choosing today gives a
                    // difference of 0, which is rejected, and the method returns before showing
                    // the loading view.
                    long z_value = selectDateTime - todayDateTime;
                    if (z_value >= 0) {
                        ToolsUtils.showMsg(DemoCache.getContext(), "生日需小于当前日期！");
                        return  ;
                    }
                    params2.put("birthday",""+str);
                }
                // The loading view is created only after validation, so the early returns above
                // never leave a spinner on screen.
                loadingView=new LoadingView(context);
                loadingView.show();
                httpTo.params=params2;
                String requestInfo= JSONObject.toJSONString(httpTo);
                params.setBodyContent(requestInfo);  //设置json请求体
                ToolsUtils.showLog("请求保存用户参数",">>"+requestInfo);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String o) { //o 返回结果
                        ToolsUtils.showLog("请求保存用户结果",">>"+o);
                        JSONObject job= JSONObject.parseObject(o);
                        JSONObject base=job.getJSONObject("base");
                        // Code "000" means success. The saved user comes back as a JSON string
                        // under params.user, and only a non-null user counts as success.
                        if("000".equals(base.getString("code"))){
                            JSONObject params=job.getJSONObject("params");
                            User user=JSONObject.parseObject(params.getString("user"),User.class);
                            if(user!=null){
                                ToolsUtils.showMsg(context,"信息已更新成功！");
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                ToolsUtils.showMsg(context,"用户信息不存在！");
                            }

                        }else{
                            // sel 1 makes Retry rerun updateInfo and Skip finish with RESULT_OK.
                            showNormalDialogImg(base.getString("msg"),1);
                            ToolsUtils.showMsg(DemoCache.getContext(),base.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {  //错误回调
                        ToolsUtils.showMsg(context,"用户信息更新失败！");
                        showNormalDialogImg("用户信息更新失败！",1);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() { //请求完成
                        // onFinished runs after success, error or cancel, so the loading view is
                        // always dismissed.
                        loadingView.dismiss();
                    }
                });
            }
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }
    /**
     * Uploads headPath as a multipart form. On success it hands the server path to updateInfo, so
     * the profile save always follows a successful upload.
     */
    private void updateAvatar(){
        if(TextUtils.isEmpty(headPath)){
            ToolsUtils.showMsg(context,"图片地址不存在！");
            return;
        }
        File file =new File(headPath);
        if(file==null){
            ToolsUtils.showMsg(context,"图片不存在或者已被删除！");
            return;
        }
        // This uses the inherited mLoadingDialog, so it does not interfere with updateInfo's own
        // loadingView.
        mLoadingDialog=new LoadingView(context);
        mLoadingDialog.show();
        RequestParams params=new RequestParams("http://api.sample.example/app/upload");
        params.setMultipart(true);
        // The server reads the image from the "file" part, and a fixed "submit" field goes with
        // it.
        params.addBodyParameter("file",file);
        params.addBodyParameter("submit","提交");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String o) {

                ToolsUtils.showLog("上傳頭像返回结果",">>"+o);
                JSONObject job= JSONObject.parseObject(o);
                JSONObject base=job.getJSONObject("base");
                if("000".equals(base.getString("code"))){
                    JSONObject params=job.getJSONObject("params");
                    String newPaht=params.getString("path");
                    // Stored before updateInfo runs, which then adds it as the "avatar" parameter.
                    mypath=newPaht;
                    updateInfo();
                }else{
                    // sel 0 makes Retry repeat the upload, while Skip saves the other fields
                    // without the avatar.
                    showNormalDialogImg(base.getString("msg"),0);
                    ToolsUtils.showMsg(DemoCache.getContext(),base.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToolsUtils.showMsg(context,"头像上传失败！");
                mLoadingDialog.dismiss();
                showNormalDialogImg("头像上传失败！",0);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                mLoadingDialog.dismiss();
            }
        });
    }
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd";
    /**
     * 警告框
     */
    private void showNormalDialogImg(String msg,final int sel) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.ic_logo);
        normalDialog.setTitle("错误");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(sel==0){
                            updateAvatar();
                        }else{
                            updateInfo();
                        }

                    }
                });
        normalDialog.setNegativeButton("跳过",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(sel==0){
                            updateInfo();
                        }else{
                          setResult(RESULT_OK);
                          finish();
                        }

                    }
                });
        // The dialog cannot be cancelled, so the user must choose either Retry or Skip.
        normalDialog.setCancelable(false);
        normalDialog.show();
    }

}
