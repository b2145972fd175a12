/*
 * Drives the settings screen: it inflates the layout, reads stored preferences for night mode and
 * push status, and reacts to taps that xUtils routes to onViewClick through the @Event annotation.
 * Preferences are read through mSharedPreferences and written through mEditor, both inherited from
 * BaseFragment. The night-mode choice is also posted as an IsNight event on EventBus, and this
 * fragment subscribes to that event itself, so initNight repaints the screen. Two network calls,
 * the manual lookup and the version check, post a JSON body built from BaseTo and HttpTo, and both
 * treat a base code of "000" as success. Cache size is measured from FileConfig.file_path and
 * shown again after the CustomNewDialog confirms clearing through the del callback.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.FontSetActivity;
import com.netease.nim.demo.News.ActivityUI.GYWM_Activity;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.SettingNewsBgActivity;
import com.netease.nim.demo.News.ActivityUI.WebViewActivity;
import com.netease.nim.demo.News.ActivityUI.YJFK_Activity;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.UpdateEvent;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.Buttoninterface;
import com.netease.nim.demo.News.Utils.FileCacheUtils;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.CustomNewDialog;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.UpdateApp;
import com.netease.nim.demo.News.View.WarringSelDialog;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.receiver.UpdateService;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.demo.utils.UpdateManager;

import java.io.File;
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
 * 设置界面
 */
public class SettingFragment extends BaseFragment implements CustomNewDialog.DEL, UpdateApp.UpdateAppInterface, Buttoninterface {
    /**
     * Holds this fragment as the CustomNewDialog.DEL callback. It is assigned in init, so the
     * dialog opened from rl_set2 calls back into del() below.
     */
    private CustomNewDialog.DEL del;
    /**
     * The host Activity, captured in init. It stays null until init runs, and every toast, dialog,
     * intent and colour lookup in this class goes through it.
     */
    private Activity context;
    // 顶部控件绑定
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.txt_bb)
    private TextView txtBB;
    @ViewInject(R.id.txt_fc)
    private TextView txtFC;
    @ViewInject(R.id.tv_txt_night_sel)
    private TextView tv_txt_night_sel;
    @ViewInject(R.id.tv_txt_size)
    private TextView tv_txt_size;

    // 底部控件绑定
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;

    //夜间模式
    @ViewInject(R.id.yjms_button)
    private CheckBox ckYJMS;
    /**
     * Mirrors the IS_NIGHT preference read in onViewCreated and is overwritten by each IsNight
     * event. initNight reads only this field to choose its colour set.
     */
    private boolean isNight = false;  // 日间模式
    @ViewInject(R.id.rl_20)
    private RelativeLayout rl_20;
    @ViewInject(R.id.rl_21)
    private RelativeLayout rl_21;
    @ViewInject(R.id.rl_jsts)
    private RelativeLayout rl_jsts;
    @ViewInject(R.id.ck_ts)
    private ImageView ckts;
    @ViewInject(R.id.rl_set1)
    private RelativeLayout rl_set1;
    @ViewInject(R.id.rl_set2)
    private RelativeLayout rl_set2;
    @ViewInject(R.id.rl_tj)
    private RelativeLayout rl_tj;
    @ViewInject(R.id.rl_set3)
    private RelativeLayout rl_set3;
    @ViewInject(R.id.rl_set4)
    private RelativeLayout rl_set4;
    @ViewInject(R.id.rl_set5)
    private RelativeLayout rl_set5;
    @ViewInject(R.id.rl_m)
    private RelativeLayout rl_m;
    @ViewInject(R.id.tv_receive_news)
    private TextView tv_receive_news;
    /**
     * Confirms turning push notifications off. It is built once in init with this fragment as its
     * Buttoninterface, so its buttons land in clickOK and clickCancel.
     */
    private WarringSelDialog selDialog;//选择框
    @ViewInject(R.id.tv_update)
    private TextView tv_update;
    @ViewInject(R.id.tv_clean_cache)
    private TextView tv_clean_cache;
    @ViewInject(R.id.tv_tell_friends)
    private TextView tv_tell_friends;

    //分享信息
    private final String shareContent = "优质的聊天新闻，靠谱的新闻挚友。";//分享内容;
    /**
     * Used three times in showShare: as the title link, the share link and the site address.
     */
    private final String shareUrl = "http://www.newsapp.example/";
    private final String shareTitle = "推荐下载“下文”新闻客户端";
    // 检查更新
    private UpdateApp updateApp;
    //更新接口
    private UpdateApp.UpdateAppInterface updateAppInterface;

    @ViewInject(R.id.tv_tell_us_mistake)
    private TextView tv_tell_us_mistake;

    @ViewInject(R.id.tv_about_us)
    private TextView tv_about_us;
    // 检查更新
    @ViewInject(R.id.txt_update_point)
    private TextView txt_update_point;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.setting_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is recreated. EventBus throws if the same
        // subscriber registers twice, so the guard keeps registration to one. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read before initNight runs below, so the first paint matches the stored mode. A missing
        // key means day mode.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);// 日间模式

        // init must come first because it sets context, which initView and initNight need for
        // dialogs, version lookup and colour resolution.
        init();
        initView();
        initNight();

    }


    @ViewInject(R.id.tv_shiyongshouce)
    private TextView tv_shiyongshouce;

    @Override
    protected void init() {
        super.init();
        // getActivity is available here because the view is only created while the fragment is
        // attached.
        context = getActivity();
        del = this;
        updateAppInterface = this;
        // The dialog's question asks the user to confirm that push notifications should stop. Its
        // single action label is "OK".
        selDialog = new WarringSelDialog(context, "确定不再收到推送通知？", "确定", this);
    }

    @Override
    protected void initView() {
        super.initView();

        txtTitle.setText("设置");
        ivRight.setVisibility(View.GONE);
        txtTitle.setTypeface(DemoCache.typeface);
        // If the version lookup throws, the label keeps its layout text and the exception is only
        // printed.
        try {
            PackageInfo info = ToolsUtils.getVersion(context);

            txtBB.setText(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getSize on the next line overwrites this text with the measured cache size.
        txtFC.setText("1MB");
        // 获取缓存占用
        getSize();
        // JPUSH_STATUS defaults to true, so a fresh install shows push as on. The toggle is an
        // ImageView, and only its drawable shows the state.
        if (mSharedPreferences.getBoolean("JPUSH_STATUS", true)) {
            ckts.setImageResource(R.drawable.toggle_btn_checked);
        } else {
            ckts.setImageResource(R.drawable.toggle_btn_unchecked);
        }
        // The stored state is set before the listener is attached, so restoring it neither writes
        // back to preferences nor posts an event.
        ckYJMS.setChecked(mSharedPreferences.getBoolean("IS_NIGHT", false));
        // Each change commits IS_NIGHT synchronously and then posts IsNight. This fragment's own
        // subscriber receives the event too and repaints through initNight, and any other IsNight
        // subscriber is reached the same way.
        ckYJMS.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mEditor.putBoolean("IS_NIGHT", isChecked);
            mEditor.commit();
            IsNight isNight = new IsNight();
            isNight.setNight(isChecked);
            EventBus.getDefault().post(isNight);
        });
        // 检查更新
        boolean has_update = (boolean) AppSharePreferenceMgr.get(
                context, "HAS_UPDATE",
                false);
        // The stored HAS_UPDATE flag, false by default, controls the red dot beside the
        // check-update row when the screen is built.
        if (has_update) {
            txt_update_point.setVisibility(View.VISIBLE);
        } else {
            txt_update_point.setVisibility(View.GONE);
        }
    }

    // 获取使用手册信息
    private void getUseBookUrl() {
        // Without connectivity no request is sent and err_network is shown instead.
        if (ToolsUtils.isConnectInternet(context)) {
            String url = "https://test.newsapp.example/app/other/10002?ver=1.0";
            final RequestParams params = new RequestParams(url);
            BaseTo base = new BaseTo(context);
            // uid and token come from preferences and default to empty strings. The token is
            // passed through removeAnyTypeStr before it is sent.
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            HttpTo to = new HttpTo();
            to.base = base;
            // The params map stays empty, so the body sent carries only the base object and an
            // empty params object.
            Map<String, Object> map = new HashMap<>();
            to.params = map;
            // fastjson serialises the HttpTo wrapper into the JSON string that becomes the POST
            // body.
            String str = JSONObject.toJSONString(to);
            params.setBodyContent(str);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // A successful reply is expected to carry base.code and, on "000",
                    // params.user_manual.
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonData = jsonObjec.getJSONObject("params");
                        // The manual URL is kept in the user_manual field and also passed, after
                        // removeAnyTypeStr, to WebViewActivity under the "url" extra.
                        user_manual = jsonData.getString("user_manual");
                        Intent ints = new Intent(context, WebViewActivity.class);
                        ints.putExtra("url", StringUtils.removeAnyTypeStr(user_manual));
                        context.startActivity(ints);
                    } else {
                        // For any code other than "000", the server's own msg text is shown.
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request is printed and reported with the generic err_data message.
                    // No page is opened.
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    // 消息红点显示、隐藏事件
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent updateEvent) {
        // The stored flag is read again rather than trusting the event alone. For example, isShow
        // true with HAS_UPDATE false still hides the dot; only both true shows it.
        boolean has_update = (boolean) AppSharePreferenceMgr.get(
                getContext(), "HAS_UPDATE",
                false);
        if (updateEvent.isShow && has_update) {
            txt_update_point.setVisibility(View.VISIBLE);
        } else {
            txt_update_point.setVisibility(View.GONE);
        }
    }

    // 获取缓存占用
    private void getSize() {
        // Sums the size of the FileConfig.file_path folder. If the folder is missing or measuring
        // throws, sizeAll stays 0, and getFormatSize renders that zero for the label.
        File file = new File(FileConfig.file_path);
        long sizeAll = 0;
        if (file != null && file.exists()) {
            try {
                long sizeImg = FileCacheUtils.getFolderSize(file);
                sizeAll += sizeImg;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        txtFC.setText(FileCacheUtils.getFormatSize(sizeAll));
    }

    /**
     * Empty hook. del() calls it after files are removed.
     */
    @Override
    public void clearDB() {
    }

    @Override
    protected void initData() {
        super.initData();
    }



    /**
     * xUtils binds clicks on each listed id to this method. A tap on any other view never reaches
     * the switch.
     */
    @Event({R.id.ck_ts, R.id.img_btn_right, R.id.img_btn_left, R.id.rl_20, R.id.rl_bg_s,
            R.id.rl_set1, R.id.rl_set2, R.id.rl_tj, R.id.rl_set3,
            R.id.btn_change_user, R.id.btn_sys_out, R.id.rl_set4, R.id.rl_set5})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                // Reaches the drawer through the static MainActivity.mainActivity reference and
                // opens it from the left edge.
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.img_btn_right:
                break;
            // Turning push off needs confirmation: the dialog's clickOK does the write. Turning it
            // back on is immediate, with no dialog.
            case R.id.ck_ts:
                if (mSharedPreferences.getBoolean("JPUSH_STATUS", true)) {
                    selDialog.show();
                } else {
                    mEditor.putBoolean("JPUSH_STATUS", true);
                    mEditor.commit();
                    ckts.setImageResource(R.drawable.toggle_btn_checked);
                }
                break;

            // 20 字号
            case R.id.rl_20:
                // Opens the font-size screen.
                startActivity(new Intent(context, FontSetActivity.class));
                break;
            // 21 新闻背景色
            case R.id.rl_bg_s:
                // Opens the news background colour screen.
                startActivity(new Intent(context, SettingNewsBgActivity.class));
                break;
            case R.id.rl_set1:
                // A manual check first clears HAS_UPDATE, hides this screen's dot and posts
                // UpdateEvent(false) so other subscribers hide theirs. It then resets
                // CHECK_UPDATE_COUNT to 0 and only after that calls checkApp.
                AppSharePreferenceMgr.put(context, "HAS_UPDATE", false);
                txt_update_point.setVisibility(View.GONE);
                EventBus.getDefault().post(new UpdateEvent(false));
                AppSharePreferenceMgr.put(context, "CHECK_UPDATE_COUNT", 0);
                checkApp();
                break;
            case R.id.rl_set2:
                // The clear-cache dialog gets del, which is this fragment, so confirming it runs
                // del() below.
                CustomNewDialog alertDialog = new CustomNewDialog(context, del);
                Window dialogWindow = alertDialog.getWindow();
                // With BOTTOM gravity, lp.y is an offset from the bottom edge, so the dialog sits
                // 20 pixels above the screen bottom.
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                alertDialog.show();

                break;
            case R.id.rl_tj:
                // Shares the fixed recommendation text, title and link defined in the fields
                // above.
                showShare(shareContent, shareTitle, shareUrl);
                break;
            // 使用手册
            case R.id.rl_set5:
                // Fetches the manual URL from the server each time; nothing is read from the
                // cached user_manual field.
                getUseBookUrl();
                break;
            case R.id.rl_set3:
                startActivity(new Intent(context, YJFK_Activity.class));
                break;
            case R.id.rl_set4:
                Intent ints = new Intent(context, GYWM_Activity.class);
                startActivity(ints);
                break;
            case R.id.btn_change_user:
                Intent intt = new Intent(context, LoginAndRegisterActivity.class);
                intt.putExtra("sel", 1);
                // Request code 1 is matched in onActivityResult to flag that profile data should
                // refresh.
                startActivityForResult(intt, 1);
                break;
            // 退出登录
            case R.id.btn_sys_out:
                // Finishes the host activity, which closes the screen that holds this fragment.
                getActivity().finish();

                break;

        }
    }

    /**
     * 分享功能实现
     */
    private void showShare(String txtContent, String txtTitle, String txtUrl) {
        // Builds a one-key share panel. disableSSOWhenAuthorize turns off single sign-on during
        // platform authorization.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(txtTitle);
        // 标题链接
        oks.setTitleUrl(txtUrl);
        // 分享文本
        oks.setText(txtContent);
        // 分享网络图片
        oks.setImageUrl("http://cdn.newsapp.example/logo.png");

        // 分享链接
        oks.setUrl(txtUrl);
        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl(txtUrl);

        // 启动分享GUI
        oks.show(context);

        // Dismisses a loading dialog if one exists. Nothing in showShare shows it, but checkApp
        // creates and reuses it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }


    @Override
    public void clickOK(Object object) {
        // Reached only through selDialog's confirm button. It persists push as off, swaps the
        // toggle drawable and closes the dialog.
        mEditor.putBoolean("JPUSH_STATUS", false);
        mEditor.commit();
        ckts.setImageResource(R.drawable.toggle_btn_unchecked);
        selDialog.dismiss();
    }

    @Override
    public void clickCancel(Object object) {
        // Cancel only closes the dialog; the stored JPUSH_STATUS is left unchanged.
        selDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the login screen started with request code 1 sets
        // ReshMyINFO. This class writes that flag but never reads it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            mEditor.putBoolean("ReshMyINFO", true);
            mEditor.commit();
        }
    }

    /**
     * Written only in getUseBookUrl's success callback; no other method in this class reads it.
     */
    String user_manual;

    // 请求app最新版本信息
    private void checkApp() {
        // The loading dialog is created once and reused across checks. It is shown before the
        // POST, and onFinished dismisses it.
        if (ToolsUtils.isConnectInternet(context)) {
            if (mLoadingDialog == null)
                mLoadingDialog = new LoadingView(context);
            mLoadingDialog.show();
            String url = "https://test.newsapp.example/app/user/10016?ver=1.0";
            final RequestParams params = new RequestParams(url);
            // The body carries only the base object with uid and token, built the same way as in
            // getUseBookUrl.
            BaseTo base = new BaseTo(context);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            String str = JSONObject.toJSONString(to);
            params.setBodyContent(str);

            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求获取最新版本信息返回", ">>" + result);

                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        JSONObject jsonPARAMS = jsonObjec.getJSONObject("params");
                        // version stays -1 when version2 is absent, so "version <= code" holds for
                        // any installed versionCode of 0 or more, and the user is told no update
                        // is needed. For example, with version2 12 and versionCode 10, 12 > 10
                        // opens the update dialog.
                        int version = -1;
                        if (jsonPARAMS.containsKey("version2")) {
                            version = jsonPARAMS.getInteger("version2");
                        }
                        // apkUrl stays empty when the server omits it, and UpdateManager then
                        // receives an empty address.
                        String apkUrl = "";
                        if (jsonPARAMS.containsKey("apkUrl")) {
                            apkUrl = StringUtils.removeAnyTypeStr(jsonPARAMS.getString("apkUrl"));
                        }
                        try {
                            PackageInfo info = ToolsUtils.getVersion(context);
                            ToolsUtils.showLog("当前版本", info.versionName + ":" + info.versionCode);
                            if (info != null) {
                                int code = info.versionCode;
                                if (version <= code) {
                                    ToolsUtils.showMsg(context, "当前已是最新版本，无需更新！");
                                } else {
                                    // The default notice text means "online update". A server-sent
                                    // "upgrade" string replaces it.
                                    String msg = "在线更新！";
                                    if (jsonPARAMS.containsKey("upgrade")) {
                                        msg = StringUtils.removeAnyTypeStr(jsonPARAMS.getString("upgrade"));
                                    }
                                    // Copied into a final local so the anonymous Handler can
                                    // capture it.
                                    final int finalVersion = version;
                                    // The Handler is created on the thread running onSuccess,
                                    // which xUtils runs on the main thread. When UpdateManager
                                    // sends message what 1, the offered server version is
                                    // committed under viersion_ignore, spelled as it stands.
                                    new UpdateManager(getActivity(), apkUrl, msg, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            if (msg.what == 1) {
                                                mEditor.putInt("viersion_ignore", finalVersion).commit();
                                            }
                                        }

                                    }).showNoticeDialog();
                                }
                            } else {
                                // Shown when the installed package info cannot be read; the same
                                // message is shown when the lookup throws.
                                ToolsUtils.showMsg(context, "本机版本检测失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToolsUtils.showMsg(context, "本机版本检测失败！");
                        }
                    } else {
                        // Any non-"000" code shows the server's msg text and no version comparison
                        // is made.
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The request failure is only reported with err_data. The loading dialog is
                    // still closed in onFinished.
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancellation, so this is the
                    // single place the loading dialog is dismissed for checkApp.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    public void update(String url) {
        // Called through UpdateApp.UpdateAppInterface. It closes updateApp if one is set, then
        // starts UpdateService with the app name and the download URL under Key_App_Name and
        // Key_Down_Url.
        if (updateApp != null) {
            updateApp.dismiss();
        }
        ToolsUtils.showMsg(context, "最新版本已在后台下载，通知栏可查看！");
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("Key_App_Name", getString(R.string.app_name));
        ToolsUtils.showLog("下载apk地址", "=====" + url);
        intent.putExtra("Key_Down_Url", url);
        context.startService(intent);
    }

    @Override
    public void later() {
        // Postponing only closes updateApp if it is set; no preference is written.
        if (updateApp != null) {
            updateApp.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs on the main thread because initNight touches views. It is triggered by this fragment's
     * own checkbox listener as well as by any other poster of IsNight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        isNight = event.isNight();
        initNight();
    }

    /**
     * Paints both modes explicitly: night uses color_select_zt backgrounds with white text and the
     * night menu icon, and day uses bg_color or my_color backgrounds with color_select_zt text.
     * Any view added to one branch must also be set in the other, or it keeps the previous mode's
     * colour after a switch.
     */
    private void initNight() {
        if (isNight) {
            rl_m.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_20.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_21.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_jsts.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_set1.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_set2.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_tj.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_set3.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_set4.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            rl_set5.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));

            ivLeft.setImageResource(R.drawable.news_menu_left_night);

            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_txt_size.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_txt_night_sel.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_receive_news.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_update.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_clean_cache.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_tell_friends.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_tell_us_mistake.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_about_us.setTextColor(ContextCompat.getColor(context, R.color.white));

            txtBB.setTextColor(ContextCompat.getColor(context, R.color.white));
            txtFC.setTextColor(ContextCompat.getColor(context, R.color.white));
            tv_shiyongshouce.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            // The outer container rl_m takes bg_color while the top bar and every row take
            // my_color.
            rl_m.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color));
            rl_top_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_20.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_21.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_jsts.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_set1.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_set2.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_tj.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_set3.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_set4.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            rl_set5.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));

            // Restores the day version of the left menu icon that the night branch replaced.
            ivLeft.setImageResource(R.drawable.news_menu_left);

            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_txt_size.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_txt_night_sel.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_receive_news.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_update.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_clean_cache.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_tell_friends.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_tell_us_mistake.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_about_us.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));

            txtBB.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            txtFC.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));
            tv_shiyongshouce.setTextColor(ContextCompat.getColor(context, R.color.color_select_zt));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the guarded registration in onViewCreated, so the fragment stops receiving
        // UpdateEvent and IsNight once destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void del() {
        // Whether anything is cleared depends on FileConfig.SAVEPATH existing. When it does, the
        // FileConfig.file_path data is cleaned, clearDB runs and a confirmation is shown.
        // Otherwise the user is told there is no cached data.
        File f = new File(FileConfig.SAVEPATH);
        if (f != null && f.exists()) {
            FileCacheUtils.cleanApplicationData(context, FileConfig.file_path);
            clearDB();
            ToolsUtils.showMsg(context, "缓存数据已清理！");
            // getSize is run again so the cache label shows the size measured after cleaning.
            getSize();
        } else {
            ToolsUtils.showMsg(context, "暂无缓存数据！");
        }
    }
}
