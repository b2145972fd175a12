/*
 * Shows a web page from the "url" intent extra in a WebView with back, forward, home, refresh and
 * share buttons, plus a favorite toggle in the title bar for news of types 2, 3 and 4. onCreate
 * runs init, initView, initData and initWeb in that order: init reads the intent extras and may
 * start the favorite check, initView sets up the title and dims the navigation buttons, and
 * initWeb configures the WebView and loads the page. WebView callbacks keep strShareUrl, strTitle
 * and the button alpha in step with navigation. The three favorite requests share favorite,
 * favoriteId and sc_id, post JSON built from a BaseTo/HttpTo pair and redraw ivRight from the
 * response.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsInfo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.activity.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WebViewCanOpenAppActivity extends BaseActivity {

    /**
     * Set to the activity itself in init; used for toasts, connectivity checks and showing the
     * share dialog.
     */
    private Context context;

    @ViewInject(R.id.web_app)
    private WebView webView;
    @ViewInject(R.id.txt_menu)
    private TextView txtMenu;
    @ViewInject(R.id.img_back)
    private ImageButton mBack;
    @ViewInject(R.id.img_go)
    private ImageButton mForward;
    @ViewInject(R.id.img_home)
    private ImageButton mHome;

    //分享
    private OnekeyShare oks;
    /**
     * Fixed text passed to OnekeyShare.setText on every share, whatever page is shown.
     */
    private String txtContent = "www.news-site.example";
    /**
     * Current page URL, rewritten in shouldOverrideUrlLoading and onPageFinished; stays empty
     * until one of them runs, and is used both as the share link and as the fallback header title.
     */
    private String strShareUrl = "";
    /**
     * Share title, set in onReceivedTitle to the page title or to "资讯" when the cleaned title is
     * empty.
     */
    private String strTitle = "";

    /**
     * Start page from the intent; loaded by initWeb and the home button, and compared with the
     * current URL to decide whether home is enabled.
     */
    private String url;
    /**
     * When equal to "MyReceiver", the in-page navigation buttons are hidden and both the close
     * button and the back key open WelcomeActivity before finishing.
     */
    private String from;
    /**
     * News id from the "target" extra, cleaned by StringUtils.removeAnyTypeStr; sent as "target"
     * in the check and add requests and used as the newsId key for the local database update.
     */
    private String sc_id;
    /**
     * Defaults to 0 when the extra is missing; only 2, 3 and 4 show the favorite button, and only
     * 4 also mirrors favoriteId into the local NewsInfo table.
     */
    private int type;

    /**
     * Both values are passed to ImageButton.setAlpha(int), which takes 0 to 255.
     */
    private final int disable = 120; //使某个按钮不可用时的透明度
    private final int enable = 255;      //使某个按钮可用时的透明度

    //新闻是否收藏
    private boolean favorite;
    /**
     * Id returned by the server when the news is favorited; the delete request needs it, and it is
     * reset to "" after a successful delete. The favorite flag above decides whether a click on
     * the right button adds or removes.
     */
    private String favoriteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: init reads url and from before initView puts url into the title and
        // before initWeb loads it.
        init();
        initView();
        initData();
        initWeb();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_app;
    }

    @Override
    protected void init() {
        super.init();

        context = this;
        url = getIntent().getStringExtra("url");
        from = getIntent().getStringExtra("from");
        // A MyReceiver launch hides back, forward and home, so the only way out is the close
        // button or the back key.
        if("MyReceiver".equals(from)){
            mBack.setVisibility(View.GONE);
            mForward.setVisibility(View.GONE);
            mHome.setVisibility(View.GONE);
        }
        type = getIntent().getIntExtra("type", 0);
        sc_id = StringUtils.removeAnyTypeStr(getIntent().getStringExtra("target"));
        // Example: type 3 makes the button visible and queries the server at once so the icon
        // shows the real state; type 0 (extra missing) keeps it invisible, so its click handler
        // cannot be reached.
        if (type == 2 || type == 3 || type == 4) {
            ivRight.setVisibility(View.VISIBLE);
            checkNews();
        } else {
            ivRight.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initView() {
        super.initView();

        // The raw URL is shown only until onReceivedTitle replaces it with the page title.
        txtTitle.setText(url);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtTitle.setPadding(25, 0, 25, 0);
        txtMenu.setTypeface(DemoCache.typeface);
        txtMenu.setText("");
        txtMenu.setVisibility(View.GONE);

        // The loading icon stays until a favorite response sets icon_geted or icon_unget.
        ivRight.setImageResource(R.drawable.sc_loading);
        ivLeft.setImageResource(R.drawable.icon_close_web);

            /*
             * 按钮透明度：0,完全透明;255,完全不透明
             */
        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
            // All three buttons start dimmed because the WebView has no history yet; alpha is only
            // changed on API 16 and above, while home is disabled on every level since the first
            // page is the start URL.
            mBack.setAlpha(disable);
            mForward.setAlpha(disable);
            mHome.setAlpha(disable);
        }
        mHome.setEnabled(false);
    }

    @SuppressWarnings("deprecation")
    @Event(value = {
            R.id.img_btn_left, R.id.img_btn_right,
            R.id.img_back, R.id.img_go, R.id.img_home, R.id.img_resh, R.id.img_share
    })
    private void onViewClick(final View v) {
        switch (v.getId()) {
            case R.id.img_btn_left:
                // A MyReceiver launch reopens WelcomeActivity with FLAG_ACTIVITY_CLEAR_TOP before
                // finishing; any other launch just finishes.
                if("MyReceiver".equals(from)){
                    Intent resultIntent = new Intent(this, WelcomeActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(resultIntent);
                    finish();
                }else{
                    finish();
                }
                break;
            case R.id.img_btn_right:
                // The stored flag picks the request: when already favorited, delete by favoriteId,
                // otherwise add by sc_id. Both show the loading icon while the request runs.
                if (favorite) {
                    delXingNews();
                } else {
                    xingNews();
                }
                break;
            case R.id.img_back:
                // Moves only when history allows; the button alpha is refreshed later in
                // onPageFinished rather than here.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                break;
            case R.id.img_go:
                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
                break;
            case R.id.img_home:
                // Returns to the start URL; the button is disabled while that URL is showing.
                webView.loadUrl(url);
                break;
            case R.id.img_resh:
                webView.reload();
                break;
            case R.id.img_share:
                // Shares the last recorded page URL and title, so before any page event both are
                // still empty strings.
                showShare(strShareUrl, strTitle);
                break;
            default:
                break;
        }
    }

    private void showShare(String url, String title) {
        // Created on first use and reused; every call overwrites all share fields, so no value
        // from an earlier page carries over.
        if (oks == null) {
            oks = new OnekeyShare();
        }
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(txtContent);
        oks.setImageUrl("http://cdn.news-site.example/logo.png");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(context);
        // Closes the base class loading dialog, if one exists, once the share UI is up.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @SuppressWarnings({"deprecation"})
    /******* 对webview做一些设置 ******/
    private void initWeb() {

        // The settings enable JavaScript, fit pages with wide viewport plus overview mode, allow
        // pinch zoom without on-screen controls, use default caching and turn on DOM storage,
        // database and app cache; mixed content compatibility mode is only set on Lollipop and
        // later, where the method exists.
        webView.setDrawingCacheEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);//图片自动加载
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // 加载url地址
        webView.loadUrl(url);

        // Downloads are handed to an external ACTION_VIEW intent, so the WebView itself never
        // saves a file.
        webView.setDownloadListener(new android.webkit.DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return;

                WebViewCanOpenAppActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        @SuppressWarnings("rawtypes")
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is cleaned first; an empty result puts strShareUrl in the header and
                // "资讯" as the share title, otherwise the page title is used in both places.
                String name = StringUtils.removeAnyTypeStr(title);
                if ("".equals(name)) {
                    txtTitle.setText(strShareUrl);//标题使用shareurl
                    strTitle = "资讯";
                } else {
                    txtTitle.setText(name);//标题使用网页标题
                    strTitle = name;
                }
            }
        };
        webView.setWebChromeClient(wvcc);

        // mWebviewclient is a field initializer, so it already exists when initWeb runs.
        webView.setWebViewClient(mWebviewclient);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity lifecycle to the WebView so page timers and media pause and resume
        // with the screen.
        if (webView != null) {
            webView.onPause();
        }
    }

    // webview内存释放
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView after the activity teardown in super.onDestroy.
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private void changGoForwardButton(WebView view) {
        if (view.canGoBack()) {
            mBack.setAlpha(enable);
        } else {
            mBack.setAlpha(disable);
        }
        if (view.canGoForward()) {
            mForward.setAlpha(enable);
        } else {
            mForward.setAlpha(disable);
        }
        if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(url)) {
            mHome.setAlpha(disable);
            mHome.setEnabled(false);
        } else {
            mHome.setAlpha(enable);
            mHome.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back in web history and consumes the event, updating the
        // buttons at once on API 16 and above. With no history left and a MyReceiver launch,
        // WelcomeActivity is opened and the activity finished, and the key still goes on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        changGoForwardButton(webView);
                    }
                    return true;
                }
            }
            if("MyReceiver".equals(from)){
                Intent resultIntent = new Intent(this, WelcomeActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A field initializer, so it exists before onCreate and can be set in initWeb.
     */
    WebViewClient mWebviewclient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final String tag = "站内url";
            ToolsUtils.showLog(tag, "" + url);
            // The link is recorded as the share URL before the page loads; onPageFinished
            // overwrites it with the final URL.
            strShareUrl = StringUtils.removeAnyTypeStr(url);
            boolean b;
            // The "xianwen:" scheme goes to an external intent and returns true so the WebView
            // does not try to load it; http and https return false so the WebView loads them
            // itself; other schemes get the default decision.
            if (url.startsWith("xianwen:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                b = true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                b = false;
            } else {
                b = super.shouldOverrideUrlLoading(view, url);
            }
            return b;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such a page is not shown.
            handler.cancel();   //收到https证书错误时停止加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs for every finished page, including the first loadUrl and redirects that never
            // reach shouldOverrideUrlLoading, so the share URL and button state match the page on
            // screen.
            strShareUrl = StringUtils.removeAnyTypeStr(url);
            if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                changGoForwardButton(view);
            }
        }

        /**
         * 加载出错
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors get only the default handling; no message is shown.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /*****
     * 通过url请求，判断当前新闻是否已经被收藏
     */
    private void checkNews() {
        // Posts base (uid and cleaned token from shared preferences) and params.target = sc_id. A
        // base.code of "000" sets favorite and favoriteId from params and redraws the icon; any
        // other code shows base.msg and, when ToolsUtils.needLogin accepts it, opens login. On
        // network failure or when offline only a message is shown and the loading icon stays.
        ivRight.setImageResource(R.drawable.sc_loading);
        if (ToolsUtils.isConnectInternet(context)) {
            RequestParams params = new RequestParams("http://test.news-site.example/app/news/10015?ver=1.0");
            BaseTo base = new BaseTo(this);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("target", sc_id);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求检测新闻是否收藏参数", ">>" + toJson);

            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("检测新闻是否收藏返回", ">>" + result);
                    // The reply must hold a "base" object with "code"; on success "params" must
                    // hold "favorite" and "favoriteId".
                    JSONObject jsonObjec = JSONObject.parseObject(result);

                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        favorite = jsonObjec.getJSONObject("params").getBoolean("favorite");
                        favoriteId = jsonObjec.getJSONObject("params").getString("favoriteId");
                        if (favorite) {
                            ivRight.setImageResource(R.drawable.icon_geted);
                        } else {
                            ivRight.setImageResource(R.drawable.icon_unget);
                        }
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            // Login is started for result with request code 1, and
                            // onActivityResult repeats this check after a successful login.
                            loginAg(-1);
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /*****
     * 使用url请求，收藏新闻
     */
    private void xingNews() {
        // Sends target = sc_id and type "1". On "000" the news is favorited, the returned
        // favoriteId is stored for a later delete and RESULT_OK is set for the caller; on any
        // other code or a network error the icon falls back to unfavorited.
        if (ToolsUtils.isConnectInternet(context)) {
            ivRight.setImageResource(R.drawable.sc_loading);
            RequestParams params = new RequestParams("http://test.news-site.example/app/news/10012");
            BaseTo base = new BaseTo(this);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("target", sc_id);
            map.put("type", "1");
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求收藏新闻参数", "http://test.news-site.example/app/news/10012>>" + toJson);

            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("收藏新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");

                    if ("000".equals(jsonStatus.getString("code"))) {
                        favorite = true;
                        //收藏成功需要返回一个favoriteId，用于删除收藏
                        favoriteId = jsonObjec.getJSONObject("params").getString("favoriteId");
                        ivRight.setImageResource(R.drawable.icon_geted);
                        setResult(RESULT_OK);
                        // For type 4 the local NewsInfo row whose newsId equals sc_id gets the new
                        // favoriteId; a DbException is only printed, and the server state stays
                        // favorited.
                        if (type == 4 && DemoCache.db != null) {
                            try {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", sc_id),
                                        new KeyValue("favoriteId", favoriteId));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        favorite = false;
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        ivRight.setImageResource(R.drawable.icon_unget);

                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    ivRight.setImageResource(R.drawable.icon_unget);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }

    /*****
     * 使用url请求，删除收藏的新闻
     */
    private void delXingNews() {
        // Sends only favoriteId, so it relies on the value stored by checkNews or xingNews. On
        // "000" both flag and id are cleared; on failure the icon goes back to favorited.
        if (ToolsUtils.isConnectInternet(context)) {

            ivRight.setImageResource(R.drawable.sc_loading);
            RequestParams params = new RequestParams("http://test.news-site.example/app/news/10014");
            BaseTo base = new BaseTo(this);
            HttpTo to = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("favoriteId", favoriteId);
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求删除收藏新闻参数", ">>" + toJson);

            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("删除收藏新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");

                    if ("000".equals(jsonStatus.getString("code"))) {
                        favorite = false;
                        // Clearing the id before the database write stores "" in the local row for
                        // type 4, marking it as no longer favorited.
                        favoriteId = "";
                        ivRight.setImageResource(R.drawable.icon_unget);
                        setResult(RESULT_OK);
                        if (type == 4 && DemoCache.db != null) {
                            try {
                                DemoCache.db.update(NewsInfo.class, WhereBuilder.b("newsId", "=", sc_id),
                                        new KeyValue("favoriteId", favoriteId));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A rejected delete keeps the news favorited, so the next click tries to
                        // delete again.
                        favorite = true;
                        ivRight.setImageResource(R.drawable.icon_geted);
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));

                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {
                            loginAg(-1);
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, "数据获取失败，请稍后尝试！");
                    ivRight.setImageResource(R.drawable.icon_geted);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            ToolsUtils.showMsg(context, "网络异常，请检查您的网络是否连接！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from loginAg; after a successful login the favorite state is
        // fetched again for news types 2, 3 and 4.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (type == 2 || type == 3 || type == 4) {
                        checkNews();
                    }
                }
                break;
        }
    }

    /**
     * Opens LoginAndRegisterActivity with "sel" fixed at 1, using request code 1 so
     * onActivityResult can repeat the favorite check.
     */
    private void loginAg(int sel) {
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, 1);
    }

}
