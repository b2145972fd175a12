/*
 * Shows a two-page screen, with favourites in the first page and messages in the second, held in a
 * ViewPager that stays in step with a two-button RadioGroup tab bar. Checking a tab moves the
 * pager, and when a swipe settles the pager checks the matching tab back. The night flag is read
 * from shared preferences at creation and then updated by IsNight events posted on EventBus, and
 * each time initNight() recolours the header and tabs. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 *
 * 我的收藏和消息界面
 */
public class MyShouChangAndMsgActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    @ViewInject(R.id.vpager)
    private ViewPager vpager;
    @ViewInject(R.id.rb_0)
    private RadioButton rb_0;
    @ViewInject(R.id.rb_1)
    private RadioButton rb_1;
    @ViewInject(R.id.rg_tab)
    private RadioGroup rg_tab;
    @ViewInject(R.id.top)
    private RelativeLayout top;
    @ViewInject(R.id.txt_title_top)
    private TextView txt_title_top;

    MyFragmentPagerAdapter mAdapter;
    /**
     * Both pages are built once in onCreate and handed out by the adapter, so each position keeps
     * the same fragment instance for the life of the activity.
     */
    private MyShouCangFragment fragment0;
    private MyMsgFragment fragment1;
    private boolean isNight = false;


    /**
     * 接收event事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event) {
        // Runs on the main thread, as set by ThreadMode.MAIN, so initNight() can touch views
        // directly.
        isNight = event.isNight();
        initNight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration must stay paired with the unregister in onDestroy, or the bus keeps a
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
        txtTitle.setText("消息中心");
        txtTitle.setTypeface(DemoCache.typeface);
        // Defaults to day mode when the preference has never been written.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT", false);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setVisibility(View.GONE);
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        fragment0 = new MyShouCangFragment();
        fragment1 = new MyMsgFragment();
        // The listener is attached before the pager gets its adapter, so the check at the end of
        // onCreate already drives the pager through it.
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_0) {
                    vpager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_1) {
                    vpager.setCurrentItem(1);
                } else {
                    // Any unexpected id falls back to the first page.
                    vpager.setCurrentItem(0);
                }
            }
        });

        vpager.setAdapter(mAdapter);
        vpager.setCurrentItem(0);
        vpager.addOnPageChangeListener(this);
        // Calling check fires the listener above, which selects page 0 again; it also makes the
        // first tab show as checked at startup.
        rg_tab.check(R.id.rb_0);
        // Must come after the preference read above, otherwise the screen is always drawn in day
        // mode first.
        initNight();

    }

    /**
     * viewpager适配器
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the number of radio buttons and the cases in getItem.
         */
        private final int PAGER_COUNT = 2;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("position Destory" + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 get the first page; with a count of 2 the pager only
            // asks for 0 and 1.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = fragment0;
                    break;
                case 1:
                    fragment = fragment1;
                    break;
                default:
                    fragment = fragment0;
                    break;
            }
            return fragment;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A value of 2 is ViewPager.SCROLL_STATE_SETTLING, so the tab is synced once a swipe is
        // released toward a page. Checking it re-enters onCheckedChanged, which sets the same
        // current item.
        if (state == 2) {
            switch (vpager.getCurrentItem()) {
                case 0:
                    rg_tab.check(R.id.rb_0);
                    break;
                case 1:
                    rg_tab.check(R.id.rb_1);
                    break;
            }
        }
    }

    @Event(value = {R.id.img_btn_left})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
        }
    }

    /**
     * 设置是否是夜间模式
     */
    private void initNight() {
        // Night mode uses the select colour as the background with white text; day mode swaps
        // these, using my_color for the background and the select colour for the text.
        if (isNight) {
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            rg_tab.setBackgroundColor(ContextCompat.getColor(this, R.color.color_select_zt));
            ivLeft.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
            rb_0.setTextColor(ContextCompat.getColor(this, R.color.white));
            rb_1.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            top.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            rg_tab.setBackgroundColor(ContextCompat.getColor(this, R.color.my_color));
            ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            rb_0.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
            rb_1.setTextColor(ContextCompat.getColor(this, R.color.color_select_zt));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK calls getData(); other codes or results are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    getData();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sc_and_msg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy(), so no IsNight events reach the activity once it is torn
        // down.
        EventBus.getDefault().unregister(this);
    }



}
