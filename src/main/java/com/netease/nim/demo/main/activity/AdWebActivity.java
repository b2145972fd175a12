/*
 * Shows an ad page in a WebView at the URL passed as the "hyperlink" extra, with JavaScript
 * enabled. Links that use the listed app schemes are handed to other apps through ACTION_VIEW, and
 * every other link loads in the same WebView. Back steps through the WebView history first, then
 * finishes the screen with RESULT_OK.
 */
package com.netease.nim.demo.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 广告页面
 * */
public class AdWebActivity extends UI {
    private WebView ad_webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web);
        initView();
    }

    /***
     * 初始化view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        String hyperlink=getIntent().getStringExtra("hyperlink");//广告链接

        ad_webview=(WebView) findViewById(R.id.ad_webview);
        ad_webview.getSettings().setJavaScriptEnabled(true);//支持javascript
        // With an empty link the page stays blank and no WebViewClient is installed.
        if (StringUtils.isEmpty(hyperlink)) {
            return;
        }else{
            ad_webview.loadUrl(hyperlink);
            ad_webview.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Called instead of the String overload from API 24 on; both go the same way.
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        // These schemes are handed to outside apps instead of the WebView.
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto://") //邮件
                                || url.startsWith("tel://")//电话
                                || url.startsWith("dianping://")//大众点评
                            // 其他自定义的scheme
                                ||url.startsWith("baiduboxapp://")//百度
                                ||url.startsWith("baiduboxlite://")
                                ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            AdWebActivity.this.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        // Returning true when no app handles the scheme stops the WebView from
                        // trying to load a URL it cannot show, so the ad page stays as it was.
                        return true;//没有安装该app， 可进入广告主页继续操作
                    }
                    // Every other URL is loaded here by hand, so true is returned to suppress the
                    // default handling.
                    ad_webview.loadUrl(url);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Example: ad page, then a linked page, then back returns to the ad page; pressing
                // back again finishes the screen.
                if(ad_webview.canGoBack())
                {
                    ad_webview.goBack();
                    return true;

                }
                else
                {
                    setResult(RESULT_OK);//设置返回数据到Activity中的值
                    finish();
                }
                // After finish() the key still falls through to the superclass handler.
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

}
