/*
 * Launch screen that passes its starting intent straight to StartAdActivity and then finishes, so
 * it does not stay in the back stack.
 */
package com.netease.nim.demo.main.activity;

import android.os.Bundle;

import com.netease.nim.uikit.common.activity.UI;

/**
 * 启动页：把收到的参数（推送内容 EXTRA_JPUSH、msg_id、MAIN）交给广告页
 */
public class WelcomeActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAdActivity.start(this, getIntent());
        finish();
    }
}
