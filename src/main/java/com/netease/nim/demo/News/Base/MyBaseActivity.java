package com.netease.nim.demo.News.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.View.LoadingView;

import org.xutils.x;

/**
 * Base of the screens that name their layout with @ContentView: x.view().inject sets the layout and
 * injects the views and events. Otherwise the same as BaseActivity.
 */
public abstract class MyBaseActivity extends AppCompatActivity {

    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;
    protected LoadingView mLoadingDialog;
    protected TextView txtTitle;
    protected ImageView ivLeft;
    protected ImageView ivRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences(FileConfig.DATA_BASE_NAME_XML, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        x.view().inject(this);
        txtTitle = (TextView) findViewById(R.id.txt_title_top);
        ivLeft = (ImageView) findViewById(R.id.img_btn_left);
        ivRight = (ImageView) findViewById(R.id.img_btn_right);
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void getData() {
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
