/*
 * Splash screen that shows a cached start-up ad, then routes to the main screen or the login
 * screen. initView reads an ad description stored as JSON in preferences and a picture cached on
 * disk. It routes at once through whereToGo if either is missing, if the ad's release date is
 * newer than the stored one, or if the ad is not set up. Otherwise a CountDownTimer of displayTime
 * seconds drives the exit, with an optional skip label and an optional tap that opens the ad link
 * and comes back through onActivityResult. whereToGo starts AdService and picks the next screen
 * from canAutoLogin.
 */
package com.netease.nim.demo.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Bean.StartAdBean;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.AdService;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.uikit.common.activity.UI;

import java.io.File;

public class StartAdActivity extends UI {

    private static final String TAG = "StartAdActivity";
    private final int GET_START_AD_SUCCESS = 1;
    private LoadingView loadingView;
    private Context context;
    private ImageView iv_start_ad;
    private TextView tv_can_skip;
    /**
     * Kept so that onDestroy can cancel whichever timer was started.
     */
    private CountDownTimer adTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ad);
        iv_start_ad = (ImageView) findView(R.id.iv_start_ad);
        tv_can_skip = (TextView) findView(R.id.tv_can_skip);
        // Must be set before initView runs, because initView can reach canAutoLogin through
        // whereToGo, and canAutoLogin reads this field.
        sharedPreferences = getSharedPreferences("lss_bug", Context.MODE_PRIVATE);
        context = this;
        initView();
    }
    private void initView() {
        String strStartAdBean = (String) AppSharePreferenceMgr.get(context,"StartAdBean","");
        if(!StringUtils.isEmpty(strStartAdBean)){
            StartAdBean startAdBean = JSONObject.parseObject(strStartAdBean,StartAdBean.class);
            File file = new File(getDiskCachePath(context)+"/xiawen/adpic/ad_pic.jpg");
            if(file.exists()){//先判断sd卡中有没有数据，有则显示出来
                //广告发布时间晚于本地记录的时间则不显示，直接跳转
                long ADBEAN_RELEASEDATE = (long) AppSharePreferenceMgr.get(context,"ADBEAN_RELEASEDATE",0l);
                // The stored date defaults to 0, so with nothing stored any positive releaseDate
                // skips the ad; for example, 200 against a stored 150 skips it, while 150 or less
                // shows the cached picture.
                if(startAdBean.releaseDate > ADBEAN_RELEASEDATE){
                    whereToGo();
                }else{
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    iv_start_ad.setImageBitmap(bitmap);
                    if(startAdBean != null && startAdBean.setup){
                        if(startAdBean.canSkip == 1){
                            tv_can_skip.setVisibility(View.VISIBLE);
                            // displayTime is in seconds, so 5 gives a 5000 ms timer that ticks
                            // every second.
                            CountDownTimer timer = new CountDownTimer(startAdBean.displayTime*1000, 1000) {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Integer division floors the remaining time, so 3500 ms left
                                    // shows "跳过3s".
                                    tv_can_skip.setText("跳过"+millisUntilFinished/1000+"s");
                                }
                                @Override
                                public void onFinish() {
                                    whereToGo();
                                }
                            }.start();
                            adTimer = timer;
                            tv_can_skip.setOnClickListener(v -> {
                                // The timer is cancelled first so that its onFinish cannot call
                                // whereToGo a second time.
                                timer.cancel();
                                whereToGo();
                            });
                            if(!StringUtils.isEmpty(startAdBean.hyperlink)){
                                // Opening the link cancels the timer, so the splash waits for
                                // AdWebActivity; a RESULT_OK for code 17 then continues in
                                // onActivityResult.
                                iv_start_ad.setOnClickListener(v -> {
                                    Intent intent = new Intent(this, AdWebActivity.class);
                                    intent.putExtra("hyperlink",startAdBean.hyperlink);
                                    startActivityForResult(intent, 17);
                                    timer.cancel();
                                });
                            }
                        }else if (startAdBean.canSkip == 0){
                            // Same timing, but the skip label is hidden and cannot be tapped.
                            tv_can_skip.setVisibility(View.GONE);
                            CountDownTimer timer = new CountDownTimer(startAdBean.displayTime*1000, 1000) {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }
                                @Override
                                public void onFinish() {
                                    whereToGo();
                                }
                            }.start();
                            adTimer = timer;
                            if(!StringUtils.isEmpty(startAdBean.hyperlink)){
                                iv_start_ad.setOnClickListener(v -> {
                                    Intent intent = new Intent(this, AdWebActivity.class);
                                    intent.putExtra("hyperlink",startAdBean.hyperlink);
                                    startActivityForResult(intent, 17);
                                    timer.cancel();
                                });
                            }
                        }
                    }else{
                        whereToGo();
                    }
                }
            }  else {
                whereToGo();//sd卡中无数据则直接跳转
            }
        }else{
            // With no stored ad data the cached picture folder is cleared and the app moves on.
            File file = new File(getDiskCachePath(context)+"/xiawen/adpic");
            deleteFile(file);
            whereToGo();
        }
    }
    /**
     * Recursively deletes every plain file under the path; directories themselves, including the
     * top one, are left in place.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
        } else if (file.exists()){
            file.delete();
        }
    }
    /**
     * 获取缓存地址
     */
    public static String getDiskCachePath(Context context) {
        String cachePath = null;
        // Uses the external cache directory when external storage is mounted or not removable, and
        // the app's internal cache directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // 有存储的SDCard
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 启动加载页
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, StartAdActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance already at the top of the task
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the ad page (request 17) moves on; any other result leaves
        // the splash as it is.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 17:
                        whereToGo();
                        break;
                }
                break;
        }
    }

    /**
     * Starts AdService on every exit, then opens either the main screen (passing this activity's
     * intent along) or the login screen, and finishes so the splash is not kept on the back stack.
     */
    private void whereToGo(){
        Intent intent1 =new Intent(context,AdService.class);
        startService(intent1);
        // 能够自动登录，则进入主界面
        if (canAutoLogin()) {
            MainActivity.start(this, getIntent());
            finish();
        } else {
            LoginAndRegisterActivity.Companion.start(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running timer so that its onFinish cannot route again after the activity is
        // gone.
        if (adTimer != null) {
            adTimer.cancel();
        }
        super.onDestroy();
    }

    SharedPreferences sharedPreferences = null;

    /**
     * 判断是否需要自动登录
     */
    private boolean canAutoLogin() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // "first_anzhuang" defaults to true, so the first call after install sees true.
        boolean isFirst = sharedPreferences.getBoolean("first_anzhuang",true);

        if(isFirst){
            // commit writes synchronously, so later launches read false and go on to the account
            // and token check.
            sharedPreferences.edit().putBoolean("first_anzhuang",false).commit();
            return false; //第一次安装，直接跳转到登录界面，不能进行自动登录
        }

        Log.i(TAG, "get local sdk token present =" + !TextUtils.isEmpty(token));
        // Auto login needs both a stored account and a token; if either is empty, the user goes to
        // the login screen.
        return !(TextUtils.isEmpty(account) || TextUtils.isEmpty(token));
    }

}
