/*
 * Hosts the chat screen: it inflates relation_activity, embeds a MyRecentContactsFragment into
 * rl_m, and themes its header for day or night. onViewCreated runs a fixed sequence: it registers
 * with EventBus, then init captures the host Activity, initView hides the header bar, create label
 * and right icon, initData adds the child, wires listeners and reads the stored night flag, and
 * initNight applies colors last. Each IsNight event posted later updates the flag and recolors the
 * header on the main thread, until onDestroy unregisters. The left header icon opens the
 * MainActivity drawer.
 */
package com.netease.nim.demo.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.team.activity.AdvancedTeamSearchActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 聊天
 */

public class MessagesFragment extends BaseFragment {
    @ViewInject(cn.smssdk.gui.R.id.tv_nickname)
   private TextView tv_nickname;
    @ViewInject(R.id.top)
    RelativeLayout top;
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;

    @ViewInject(R.id.tv_create)
    private TextView tvCreate;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;

    /**
     * Host Activity captured in init; initNight resolves colors through it, so init must run
     * before any initNight call.
     */
    private Activity context;
    /**
     * Night-mode flag, seeded from the IS_NIGHT preference in initData and overwritten by each
     * IsNight event.
     */
    private boolean isNight = false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus.register throws if this subscriber is already registered, so a recreated view
        // checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: initData loads the stored flag before initNight applies it.
        init();
       initView();
        initData();
        initNight();
    }

//    初始化夜间模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight isNight) {
        // Delivered on the main thread because of ThreadMode.MAIN, so the views can be changed
        // directly.
        this.isNight = isNight.isNight();
        initNight();
    }

    /**
     * Only the header background, left icon and title color depend on isNight.
     */
    private void initNight() {
        if (isNight){
            top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));
            ivLeft.setImageResource(R.drawable.news_menu_left_night);
            txtTitle.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            top.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            ivLeft.setImageResource(R.drawable.news_menu_left);
            txtTitle.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));
        }
    }

    @Override
    protected void init() {
        super.init();
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        top.setVisibility(View.GONE);
        // The title still gets the shared DemoCache typeface even though the bar around it is
        // hidden.
        txtTitle.setTypeface(DemoCache.typeface);
        tvCreate.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Adds a recent-contacts child into container rl_m unless one is already there.
        if (getChildFragmentManager().findFragmentById(R.id.rl_m) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.rl_m,new MyRecentContactsFragment()).commit();
        }
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the contact selector with the create option built by TeamHelper.
                ContactSelectActivity.Option advancedOption = TeamHelper.getCreateContactSelectOption(null, 50);
                NimUIKit.startContactSelector(getActivity(), advancedOption, 2);
            }
        });
        //长时间点击弹出高级群搜索页面
        tvCreate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AdvancedTeamSearchActivity.start(getActivity());
                // Returning false leaves the long press unconsumed, so Android can also run the
                // click listener on release, opening the contact selector as well.
                return false;
            }
        });

        // mSharedPreferences is inherited from BaseFragment; a missing IS_NIGHT key means day
        // mode.
        isNight= mSharedPreferences.getBoolean("IS_NIGHT",false);

    }
    /**
     * xUtils routes clicks on both header icons here; only the left one acts, through
     * MainActivity's static mainActivity reference.
     */
    @Event(value = {R.id.img_btn_left,R.id.img_btn_right})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_left:
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
