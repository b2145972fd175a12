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
 * injects the views and events, and opens YG_NEWS.XML; subclasses call init/initView/initData/getData and
 * register with EventBus themselves.
 */
public abstract class MyBaseActivity extends AppCompatActivity {

    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;
    /**
     * Not created in this class; stays null unless a subclass assigns it.
     */
    protected LoadingView mLoadingDialog;
    /** Title bar views (txt_title_top, img_btn_left, img_btn_right); null when the layout has none. */
    protected TextView txtTitle;
    protected ImageView ivLeft;
    protected ImageView ivRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before setLayout so an override of setLayout can already read settings.
        mSharedPreferences = getSharedPreferences(FileConfig.DATA_BASE_NAME_XML, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Must precede inject: BaseActivity sets its content view here, and inject looks up views
        // in it.
        setLayout();
        x.view().inject(this);
        // Looked up only after the layout exists; earlier these calls would return null.
        txtTitle = (TextView) findViewById(R.id.txt_title_top);
        ivLeft = (ImageView) findViewById(R.id.img_btn_left);
        ivRight = (ImageView) findViewById(R.id.img_btn_right);
    }

    /** Sets the layout before the views are injected; here @ContentView does it. */
    protected void setLayout() {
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
        // Dismissed first so a showing dialog doesn't leak the activity's window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
