/*
 * Lets the user pick one of three font sizes with a slider and stores the choice under "them" in
 * the shared preferences. The slider previews each choice on a sample text view, but the value is
 * written only when save is pressed, so leaving by back discards it. The night flag is read from
 * IS_NIGHT at start and updated by IsNight events from EventBus, and each change recolors the
 * views through initNight.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.view.FontSliderBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

/**
 * Desc     字体大小设置页面
 */
public class FontSetActivity extends BaseActivity {

    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.img_btn_right)
    private ImageView imgRight;
    @ViewInject(R.id.img_btn_left)
    private ImageView imgLeft;

    @ViewInject(R.id.btn_bc)
    private TextView txtSave;

    @ViewInject(R.id.top)
    private RelativeLayout top;

    @ViewInject(R.id.llyt_bg)
    private LinearLayout llyt_bg;

    @ViewInject(R.id.xiao)
    private TextView xiao;

    @ViewInject(R.id.da)
    private TextView da;

    @ViewInject(R.id.tv_tmep)
    private TextView tv_tmep;

    /**
     * Starts from the stored IS_NIGHT value in onCreate and is replaced by each IsNight event.
     */
    private boolean isNight = false;

    @Override
    protected int getLayoutId() {
        return R.layout.font_change_activity;
    }

    /**
     * Delivered on the main thread, so initNight can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event){
        isNight = event.isNight();
        initNight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // Registered here and unregistered in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this);
        txtTitle.setText("字体大小");
        txtTitle.setGravity(Gravity.CENTER );
        txtTitle.setTypeface(DemoCache.typeface);
        imgRight.setVisibility(View.INVISIBLE);
        imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tvContent =  findViewById(R.id.tv_tmep);
        FontSliderBar fsBar =  findViewById(R.id.fs_bar);
        // Stored levels run from 1 to 3, with 2 when nothing was saved. them - 1 becomes the
        // slider's thumb index below, so the default 2 opens at index 1, which is 16 sp.
        them = mSharedPreferences.getInt("them",2);
        fsBar.setOnSliderBarChangeListener(new FontSliderBar.OnSliderBarChangeListener() {
            @Override
            public void onIndexChanged(FontSliderBar rangeBar, int index) {
                // Index 0, 1 or 2 sets the sample to 14, 16 or 18 sp and them to 1, 2 or 3; any
                // other index changes nothing.
                switch (index){
                    case 0:
                        tvContent.setTextSize(14);
                        them = 1;
                        break;
                    case 1:
                        tvContent.setTextSize(16);
                        them = 2;
                        break;
                    case 2:
                        tvContent.setTextSize(18);
                        them = 3;
                        break;
                }
                Log.e("slider bar change", index + "================");
            }
        });
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this click persists the level, and the activity then closes.
                mEditor.putInt("them",them).commit();
                ToolsUtils.showMsg(FontSetActivity.this,"保存成功！");
                finish();
            }
        });
        //set attariutes through API
        fsBar.setTickCount(3)
                .setTickHeight(30)
                .setBarColor(Color.WHITE)
                .setTextColor(Color.BLACK)
                .setTextPadding(20)
                .setThumbIndex((them-1))
                .setThumbRadius(50)
                .setTextSize(14)
                .setThumbColorNormal(Color.WHITE)
                .setThumbColorPressed(Color.GRAY)
                .withAnimation(false)
                .applay();
        // Runs last, so the night or day colors and back icon replace the defaults set above.
        initNight();
    }

    /**
     * Holds the current size level, 1 to 3; this default only matters until onCreate reads the
     * stored value.
     */
    int them = 2;
    private void initNight() {
        // Night mode uses the dark color for backgrounds with white text. Day mode uses light
        // backgrounds with dark text. Each branch also swaps the back icon.
        if (isNight){
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this,R.color.color_select_zt));
            top.setBackgroundColor(ContextCompat.getColor(this,R.color.color_select_zt));
            tv_tmep.setTextColor(ContextCompat.getColor(this,R.color.white));
            imgLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this,R.color.white));
            xiao.setTextColor(ContextCompat.getColor(this,R.color.white));
            da.setTextColor(ContextCompat.getColor(this,R.color.white));
        } else {
            llyt_bg.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_color));
            top.setBackgroundColor(ContextCompat.getColor(this,R.color.my_color));
            tv_tmep.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
            imgLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
            xiao.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
            da.setTextColor(ContextCompat.getColor(this,R.color.color_select_zt));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
