/*
 * Acts as an in-app browser. It loads the address from getUrl, which by default is the "url"
 * extra, into a JavaScript-enabled WebView. The title bar shows each page's title as it arrives.
 * Back moves through the WebView's history before it closes the screen. Subclasses choose the page
 * by overriding getUrl, and they can set a fixed title after calling super.initView.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;

import org.xutils.view.annotation.ViewInject;

/**
 * 内置浏览器：打开 extra "url"
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /** 要打开的地址 */
    protected String getUrl() {
        // getStringExtra returns null when the extra is missing; subclasses override this method
        // to supply a fixed address.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setTypeface(DemoCache.typeface);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Every page title that is received replaces the title bar text, including any text set
        // after super.initView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                txtTitle.setText(title);
            }
        });
        webView.loadUrl(getUrl());
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when the WebView has no earlier page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
