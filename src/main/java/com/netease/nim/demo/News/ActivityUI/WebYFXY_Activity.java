/*
 * Shows the user agreement by giving the inherited browser a fixed address and setting a fixed
 * title.
 */
package com.netease.nim.demo.News.ActivityUI;

/**
 * 用户协议
 */
public class WebYFXY_Activity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return "http://portal.example/web/aggrement.html";
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("用户协议");
    }
}
