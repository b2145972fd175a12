/*
 * Opens the news item passed as serializable extra "obj" in a WebView and, for review, offers
 * approve and reject buttons. The approve button calls sp(1) and the reject button calls sp(-1).
 * sp posts a JSON body with a uid/token base block plus the item id and the decision. A "000"
 * reply code returns RESULT_OK and closes the screen; any other code shows the server message and
 * may open the login screen. A loading dialog covers the request and is dismissed whatever the
 * outcome.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻链接 / 待审批链接：type 0 为待审批（可通过、不通过），type 1 只查看链接
 */
public class WebNewsActivity extends BaseActivity {
    @ViewInject(R.id.web_news)
    private WebView webView;
    @ViewInject(R.id.rl_menu_sel)
    private View rlMenu;

    /**
     * News item from the "obj" extra; when it is absent, the title and url both become empty
     * strings.
     */
    private NewsPopItem pop;

    @Override
    protected int getLayoutId() {
        return R.layout.web_news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, because initView reads pop, which init sets.
        init();
        initView();
    }

    @Override
    protected void init() {
        super.init();
        pop = (NewsPopItem) getIntent().getSerializableExtra("obj");
        // A missing "type" extra defaults to 1, so the approve/reject menu appears only when the
        // caller passes 0 explicitly.
        rlMenu.setVisibility(getIntent().getIntExtra("type", 1) == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        String url = pop == null ? "" : StringUtils.removeAnyTypeStr(pop.url);
        txtTitle.setText(pop == null ? "" : StringUtils.removeAnyTypeStr(pop.title));
        txtTitle.setTypeface(DemoCache.typeface);
        ivRight.setVisibility(View.GONE);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // An empty url shows a message instead of loading anything, which leaves the page blank.
        if ("".equals(url)) {
            ToolsUtils.showMsg(this, "新闻无效！");
        } else {
            webView.loadUrl(url);
        }
    }

    @Event(value = {R.id.img_btn_left, R.id.btn_tg, R.id.btn_btg}, type = View.OnClickListener.class)
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.btn_tg:
                sp(1);
                break;
            case R.id.btn_btg:
                sp(-1);
                break;
        }
    }

    /** 审批：1 通过，-1 不通过 */
    private void sp(int result) {
        if (!ToolsUtils.isConnectInternet(this)) {
            ToolsUtils.showMsg(this, R.string.err_network);
            return;
        }
        // The dialog is created on first use and reused for later approve or reject taps.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingView(this);
        }
        mLoadingDialog.show();
        RequestParams params = new RequestParams("http://test.newsapp.example/app/news/10019?ver=1.0");
        BaseTo base = new BaseTo(this);
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("hisId", pop.id);
        // The decision is sent as a string, for example "1" for approve and "-1" for reject.
        map.put("result", "" + result);
        to.params = map;
        params.setBodyContent(JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The outcome is read from the "base" object of the reply; only code "000" counts
                // as success.
                JSONObject status = JSONObject.parseObject(result).getJSONObject("base");
                if ("000".equals(status.getString("code"))) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToolsUtils.showMsg(WebNewsActivity.this, status.getString("msg"));
                    if (ToolsUtils.needLogin(status.getString("code"))) {
                        Intent intent = new Intent(WebNewsActivity.this, LoginAndRegisterActivity.class);
                        intent.putExtra("sel", -1);
                        // Because the request code is negative, Android delivers no
                        // onActivityResult callback for this launch.
                        startActivityForResult(intent, -1);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors show only a generic data error; the dialog still
                // closes in onFinished.
                ToolsUtils.showMsg(WebNewsActivity.this, R.string.err_data);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the loading dialog is
                // always dismissed.
                mLoadingDialog.dismiss();
            }
        });
    }
}
