/*
 * Lets the user pick one of nine background colours, preview it and save the choice under
 * "BG_COLOR". init reads the saved value (default 1) into mySel. initView then wires one listener
 * per radio button, and each one, when checked, paints the preview, unchecks the other eight and
 * records its number 1–9. initData runs last and checks the saved button, which fires that
 * listener, so the preview opens already showing the stored colour. Tapping "完成" persists mySel
 * and closes; the back arrow closes without saving.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Utils.ToolsUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingNewsBgActivity extends BaseActivity {

    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.txt_menu)
    private TextView txtYls;

    /**
     * Preview view whose background is repainted with the colour of whichever button is checked.
     */
    @ViewInject(R.id.bg)
    private TextView bg;

    @ViewInject(R.id.rd_1)
    private RadioButton rd_1;
    @ViewInject(R.id.rd_2)
    private RadioButton rd_2;
    @ViewInject(R.id.rd_3)
    private RadioButton rd_3;
    @ViewInject(R.id.rd_4)
    private RadioButton rd_4;
    @ViewInject(R.id.rd_5)
    private RadioButton rd_5;
    @ViewInject(R.id.rd_6)
    private RadioButton rd_6;
    @ViewInject(R.id.rd_7)
    private RadioButton rd_7;
    @ViewInject(R.id.rd_8)
    private RadioButton rd_8;
    @ViewInject(R.id.rd_9)
    private RadioButton rd_9;

    /**
     * mySel holds the current choice as 1–9, matching the rd_N suffix; it is written to
     * preferences only when "完成" is tapped.
     */
    private Context context;
    private int mySel;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        // Defaults to 1 when nothing has been saved, so a first visit starts on rd_1 and
        // R.color.bg_color.
        mySel = mSharedPreferences.getInt("BG_COLOR",1);
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("背景设置");
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtYls.setTypeface(DemoCache.typeface);
        // Clears the menu text's background and hides the right icon, so the top-right slot shows
        // only the "完成" text.
        txtYls.setBackground(null);
        txtYls.setText("完成");
        ivRight.setVisibility(View.GONE);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        // Each listener enforces single selection itself by clearing the other eight buttons,
        // since nothing else here links them.
        rd_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked(false) calls below fire the other listeners with isChecked false,
                // which they ignore; this guard keeps them from repainting or looping.
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color));
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    // Choice 1 maps to R.color.bg_color, the same value used as the default in
                    // init().
                    mySel = 1;
                }
            }
        });
        // Same pattern for choice 2: paints R.color.sb_2, clears every button except rd_2 and
        // stores 2.
        rd_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_2));
                    rd_1.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 2;
                }
            }
        });
        // Choice 3 shows R.color.sb_3; from here on, choice N uses colour sb_N.
        rd_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_3));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 3;
                }
            }
        });
        // Choice 4: checking rd_4 unchecks rd_1–rd_3 and rd_5–rd_9 and sets mySel to 4.
        rd_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_4));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 4;
                }
            }
        });
        // Choice 5 repaints the preview with R.color.sb_5 and stores 5.
        rd_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_5));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 5;
                }
            }
        });
        // Choice 6 repaints with R.color.sb_6; its clear list skips only rd_6.
        rd_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_6));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 6;
                }
            }
        });
        // Choice 7 repaints with R.color.sb_7 and stores 7.
        rd_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_7));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_8.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 7;
                }
            }
        });
        // Choice 8 repaints with R.color.sb_8 and stores 8.
        rd_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_8));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_9.setChecked(false);
                    mySel = 8;
                }
            }
        });
        // Choice 9, the last, repaints with R.color.sb_9 and stores 9; adding a tenth colour would
        // need a new listener, a line in all nine existing clear lists and a case in initData.
        rd_9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bg.setBackgroundColor(ContextCompat.getColor(context, R.color.sb_9));
                    rd_1.setChecked(false);
                    rd_2.setChecked(false);
                    rd_3.setChecked(false);
                    rd_4.setChecked(false);
                    rd_5.setChecked(false);
                    rd_6.setChecked(false);
                    rd_7.setChecked(false);
                    rd_8.setChecked(false);
                    mySel = 9;
                }
            }
        });
    }

    /**
     * Only the back arrow and the "完成" text are bound to this handler.
     */
    @Event(value = {R.id.img_btn_left ,R.id.txt_menu})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.txt_menu:
                // Saves the number of the button last checked. For example, checking rd_4 and then
                // tapping "完成" stores BG_COLOR = 4, which init() reads back on the next visit.
                mEditor.putInt("BG_COLOR", mySel);
                mEditor.commit();
                ToolsUtils.showMsg(context, "背景设置成功！");
                // Closes right after saving; the back arrow closes without saving, so a previewed
                // but unsaved colour is dropped.
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Checking the saved button fires its listener, which paints the preview; a stored value
        // outside 1–9 matches no case, so no button is checked and the preview keeps its layout
        // background.
        switch (mySel) {
            case 1:
                rd_1.setChecked(true);
                break;
            case 2:
                rd_2.setChecked(true);
                break;
            case 3:
                rd_3.setChecked(true);
                break;
            case 4:
                rd_4.setChecked(true);
                break;
            case 5:
                rd_5.setChecked(true);
                break;
            case 6:
                rd_6.setChecked(true);
                break;
            case 7:
                rd_7.setChecked(true);
                break;
            case 8:
                rd_8.setChecked(true);
                break;
            case 9:
                rd_9.setChecked(true);
                break;
        }
    }
}
