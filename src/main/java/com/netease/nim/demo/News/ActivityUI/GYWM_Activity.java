/*
 * Shows a static "about us" screen with a title bar whose back button closes it. It reads IS_NIGHT
 * on start and listens for IsNight events through EventBus while alive. Each change recolors the
 * background, title bar and text through initNight.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.event.IsNight;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Desc     关于我们
 */
public class GYWM_Activity extends BaseActivity {
    /**
     * Set to this activity in init.
     */
    private Context context;

    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.img_btn_right)
    private ImageView imgRight;
    @ViewInject(R.id.img_btn_left)
    private ImageView imgLeft;

    @ViewInject(R.id.tv_contant)
    private TextView tv_contant;

    @ViewInject(R.id.top)
    private RelativeLayout top;

    @ViewInject(R.id.llyt_bg)
    private RelativeLayout llyt_bg;

    private boolean isNight = false;

    @Override
    protected int getLayoutId() {
        return R.layout.gywom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Paired with the unregister in onDestroy, so no events reach a destroyed activity.
        EventBus.getDefault().register(this);
        init();
        initView();
        initData();
        getData();
        // Called after initView, so the night colors and back icon replace the defaults that
        // initView sets.
        initNight();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("关于我们");
        txtTitle.setGravity(Gravity.CENTER );
        txtTitle.setTypeface(DemoCache.typeface);
        // INVISIBLE hides the right button but keeps its space in the title bar.
        imgRight.setVisibility(View.INVISIBLE);
        imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
    }

    /**
     * Main-thread delivery lets initNight change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event){
        isNight = event.isNight();
        initNight();
    }

    /**
     * Night mode uses the dark color as background with white text and the light back icon; day
     * mode restores light backgrounds and dark text.
     */
    private void initNight(){
        if (isNight){
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this,R.color.color_select_zt));
            top.setBackgroundColor(ContextCompat.getColor(this,R.color.color_select_zt));
            tv_contant.setTextColor(ContextCompat.getColor(this,R.color.white));
            imgLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this,R.color.white));
        } else {
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_color));
            top.setBackgroundColor(ContextCompat.getColor(this,R.color.my_color));
            tv_contant.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
            imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * xUtils binds this method to clicks on the left title-bar image, and that click only finishes
     * the activity.
     */
    @Event({R.id.img_btn_left})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.img_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
