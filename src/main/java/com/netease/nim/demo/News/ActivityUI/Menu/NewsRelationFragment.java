/*
 * Shows the "新闻圈" (news circle) menu page on the shared relation_activity layout. onViewCreated
 * runs init and then initView, which set the title text and the shared font on the injected title
 * view. A click on the left button opens the main activity's drawer; the right button is bound but
 * does nothing.
 */
package com.netease.nim.demo.News.ActivityUI.Menu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.main.activity.MainActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：新闻圈
 */

public class NewsRelationFragment extends BaseFragment {
    /**
     * Injected by xUtils from relation_activity and read by initView to set the page title.
     */
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned unattached so that the fragment manager can place the view in its container.
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // initView writes to txtTitle, so it has to run after view injection and after init.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("新闻圈");
        txtTitle.setTypeface(DemoCache.typeface);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Both header buttons reach this method, but only img_btn_left has a case; img_btn_right falls
     * to the default branch.
     */
    @Event({R.id.img_btn_left, R.id.img_btn_right})
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                // Needs the static MainActivity.mainActivity and its drawer to be present at the
                // time of the click.
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);//打开DrawerLayout
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }
}
