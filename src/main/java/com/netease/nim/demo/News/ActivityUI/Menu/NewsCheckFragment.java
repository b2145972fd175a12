/*
 * Shows a news approval page with three tabs, one each for the DSP, YSP and YL fragments, switched
 * by a RadioGroup inside rl_main. onViewCreated registers the page with EventBus and reads the
 * stored night flag, then builds the views and the fragments. Next it may preselect the YL tab
 * from JSON held by MainActivity.mainActivity, and last it applies the colours. Later IsNight
 * events update isNight and reapply the colours on the main thread. oldSel and nowSel hold the
 * indexes of the shown tab and the requested tab, which lets onCheckedChanged hide one child
 * fragment and show another without recreating it.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.DSP_Fragment;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.YL_Fragment;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.YSP_Fragment;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：消息审批
 */

public class NewsCheckFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.img_btn_left)
    private ImageView img_btn_left;
    @ViewInject(R.id.img_btn_right)
    private ImageView img_btn_right;
    @ViewInject(R.id.tab_goup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rb_dsp)
    private RadioButton radioButton1;
    @ViewInject(R.id.rb_ysp)
    private RadioButton radioButton2;
    @ViewInject(R.id.rb_yl)
    private RadioButton radioButton3;
    @ViewInject(R.id.top)
    private RelativeLayout top;

    /**
     * Both selection indexes start at 0, which matches fragments[0] being the only child added in
     * initData.
     */
    private int oldSel; //上次选中
    private int nowSel; //当前选中
    private Activity context;
    private boolean isNight = false;

    /**
     * The index order follows the radio buttons: 0 is rb_dsp, 1 is rb_ysp and 2 is rb_yl.
     */
    private BaseFragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_check_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is undone only in onDestroy, so a recreated view skips it while the
        // fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);   //注册eventbus
        }
        // mSharedPreferences comes from BaseFragment; the key IS_NIGHT falls back to false, which
        // is day mode.
        isNight = mSharedPreferences.getBoolean("IS_NIGHT",false);

        // initView installs the checked-change listener and initData fills fragments, and both
        // must happen before radioGroup.check below, because check calls onCheckedChanged, which
        // indexes fragments.
        init();
        initView();
        initData();

        String json = StringUtils.removeAnyTypeStr(MainActivity.mainActivity.json);
        // Only non-empty text is parsed. For example {"type":"newsPreview"} checks rb_yl, so
        // onCheckedChanged sets nowSel to 2, hides fragments[0], and adds and shows fragments[2].
        // "newsChainPreview" leads to the same tab, and any other type keeps the first tab.
        if (!"".equals(json)){
            JSONObject jsonObject = JSONObject.parseObject(json);
            if (jsonObject.containsKey("type")){
                String inType = StringUtils.removeAnyTypeStr(jsonObject.getString("type"));
                if ("newsChainPreview".equals(inType)){
                    radioGroup.check(R.id.rb_yl);
                }else if ("newsPreview".equals(inType)){
                    radioGroup.check(R.id.rb_yl);
                }
            }
        }

        // Runs last, because it needs the context set in init and the injected views.
        initNight();
    }

    @Override
    protected void init() {
        super.init();
        // Kept for colour lookups in initNight and for building the login Intent; it is set from
        // getActivity, so it is null if the fragment is not attached.
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        img_btn_right.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(this);
        radioButton1.setTypeface(DemoCache.typeface);
        radioButton2.setTypeface(DemoCache.typeface);
        radioButton3.setTypeface(DemoCache.typeface);
    }

    @Override
    protected void initData() {
        super.initData();
        DSP_Fragment dsp = new DSP_Fragment();
        YSP_Fragment ysp = new YSP_Fragment();
        YL_Fragment YL = new YL_Fragment();
        fragments = new BaseFragment[]{dsp, ysp, YL};
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        // Only the first tab is added up front; the other two are added the first time they are
        // selected.
        trx.add(R.id.rl_main, fragments[0]).show(fragments[0]).commit();
    }


    /**
     *  eventbus 接受消息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight event){
        // ThreadMode.MAIN delivers the event on the UI thread, so initNight can change the views
        // directly.
        isNight = event.isNight();
        initNight();
    }

    /**
     * 夜间模式
     */
    private void initNight(){
        // Switches the top bar background, the left menu icon and the text colour of all three
        // tabs together, so the header always matches one mode.
        if (isNight){ //夜间模式
            top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_select_zt));

            img_btn_left.setImageResource(R.drawable.news_menu_left_night);
            radioButton1.setTextColor(ContextCompat.getColor(context,R.color.white));
            radioButton2.setTextColor(ContextCompat.getColor(context,R.color.white));
            radioButton3.setTextColor(ContextCompat.getColor(context,R.color.white));

        }else{  //正常模式
            top.setBackgroundColor(ContextCompat.getColor(context, R.color.my_color));
            img_btn_left.setImageResource(R.drawable.news_menu_left);
            radioButton1.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));
            radioButton2.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));
            radioButton3.setTextColor(ContextCompat.getColor(context,R.color.color_select_zt));
        }
    }

    /**
     * btn_change_user and btn_sys_out are bound by id alongside the header buttons, and
     * img_btn_right, which initView hides, has no case of its own.
     */
    @Event({R.id.img_btn_left,R.id.img_btn_right, R.id.btn_change_user, R.id.btn_sys_out})
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);//打开DrawerLayout
                break;
            case R.id.btn_change_user:
                Intent intt = new Intent(context, LoginAndRegisterActivity.class);
                intt.putExtra("sel", 1);
                // Started from the fragment with request code 1 and "sel" set to 1, so the result
                // comes back to this fragment's onActivityResult.
                startActivityForResult(intt, 1);
                break;
            case R.id.btn_sys_out:
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }

    /**
     * RadioGroup选择改变事件
     * @param radioGroup
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // The transaction is committed only when the selection changes; if it does not, it is
        // dropped without being committed.
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        // An id outside the three tabs leaves nowSel unchanged, so the check below does nothing.
        switch (checkedId){
            case R.id.rb_dsp:
                nowSel = 0;
                break;
            case R.id.rb_ysp:
                nowSel = 1;
                break;
            case R.id.rb_yl:
                nowSel = 2;
                break;
        }
        // For example, with tab 0 shown, checking rb_ysp sets nowSel to 1, hides fragments[0],
        // adds fragments[1] because it is not yet added, shows it, and sets oldSel to 1. Going
        // back to rb_dsp only hides and shows, so each child keeps its state.
        if (nowSel != oldSel) {
            trx.hide(fragments[oldSel]);
            if (!fragments[nowSel].isAdded()) {
                trx.add(R.id.rl_main, fragments[nowSel]);
            }
            trx.show(fragments[nowSel]).commit();
            oldSel = nowSel;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated and stops IsNight events reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
