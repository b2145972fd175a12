/*
 * Shows the "群广场" (group square) menu page on the shared relation_activity layout. onViewCreated
 * runs only init and initView, which set the title text and the shared font. A click on the left
 * button opens the main activity's drawer, and the other injected buttons have no click handling.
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
 * 功能：群广场
 */

public class GroupSquareFragment extends BaseFragment {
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
        // The view is returned unattached (attachToRoot false) so that the fragment manager can
        // add it to the container.
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // initView must come after init and after view injection, because it writes to txtTitle.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("群广场");
        txtTitle.setTypeface(DemoCache.typeface);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Only img_btn_left is bound, so the default branch is never reached from this binding.
     */
    @Event(R.id.img_btn_left)
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                // This relies on the static MainActivity.mainActivity and its drawer being
                // available.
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
