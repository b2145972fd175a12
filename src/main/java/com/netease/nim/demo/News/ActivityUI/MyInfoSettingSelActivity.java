/*
 * Lets the user pick a day or night skin from a radio group that starts on the skin stored under
 * IS_NIGHT. Choosing the other skin saves the flag, posts an IsNight event on the default
 * EventBus, returns RESULT_OK and closes the screen. Choosing the skin already stored does
 * nothing. The back icon closes the screen without setting a result.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.event.IsNight;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置：选择日间/夜间皮肤；切换后返回 RESULT_OK，由个人信息页重新启动应用
 */
public class MyInfoSettingSelActivity extends BaseActivity {
    @ViewInject(R.id.rg_skin)
    private RadioGroup rgSkin;

    @Override
    protected int getLayoutId() {
        return R.layout.my_info_setting_sel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("系统设置");
        txtTitle.setTypeface(DemoCache.typeface);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setVisibility(View.GONE);
        // The stored flag is read once when the screen opens, so the listener always compares
        // against the value at open time; it is final so the anonymous listener can use it.
        final boolean isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        // The skin is checked before the listener is attached, so this first selection does not
        // trigger the save-and-close logic.
        rgSkin.check(isNight ? R.id.rb_night : R.id.rb_day);
        rgSkin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean night = checkedId == R.id.rb_night;
                if (night == isNight) {
                    return;
                }
                mEditor.putBoolean("IS_NIGHT", night);
                // commit writes synchronously, so the flag is already stored when the event is
                // posted and the result is returned.
                mEditor.commit();
                IsNight event = new IsNight();
                event.setNight(night);
                EventBus.getDefault().post(event);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Event(value = {R.id.img_btn_left})
    private void onViewClick(View v) {
        finish();
    }
}
