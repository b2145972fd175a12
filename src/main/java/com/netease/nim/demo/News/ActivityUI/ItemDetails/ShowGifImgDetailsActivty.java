/*
 * Shows a GIF full screen: a thumbnail from the launching intent is displayed while the GIF is
 * fetched into a cache file, then decoded and swapped in. init reads the intent extras, and
 * initData calls downloadFile, which either reuses an existing cache file or downloads it with
 * OkHttp. Both paths end in loadViewData, which sets the fileIsDownload flag and myFile. A long
 * press offers sharing or saving, and both act only once that flag is set. finish deletes the
 * cache file if the GIF never decoded, so a broken file is not taken as cached next time.
 */
package com.netease.nim.demo.News.ActivityUI.ItemDetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.AVLoadingIndicator.AVLoadingIndicatorView;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowGifImgDetailsActivty extends BaseActivity {
    private Context context;
    @ViewInject(R.id.img_other)
    public GifImageView imgContent;
    @ViewInject(R.id.img_slt)
    public ImageView imageView;
    private Intent intent;
    /**
     * These intent extras are read once in init. fileName and fileType together name the cache
     * file FileConfig.file_path + fileName + ".xw" + fileType, and downloadFile, the share item
     * and finish each rebuild that same path.
     */
    String url;
    String fileName;
    String fileType;
    String thumbnailUrl;
    @ViewInject(R.id.dh)
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LoadingView loadingView;
    /**
     * Set only by a successful decode in loadViewData and cleared on each failure there, so the
     * save item copies bytes only from a file that decoded.
     */
    private File myFile;

    /**
     * Message contract: what 0 shows a lazily created LoadingView, what 1 dismisses it and shares
     * the file path carried in obj, what -1 reports a failed save and dismisses it. The
     * no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingView == null) {
                        loadingView = new LoadingView(context);
                    }
                    loadingView.show();
                    break;
                case 1:
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    String url = "http://www.share.example";
                    String filePath = msg.obj.toString();
                    DemoCache.showShare(DemoCache.getContext(), filePath, url, "下文");
                    break;
                case -1:
                    ToolsUtils.showMsg(DemoCache.getContext(), "图片保存失败，无法完成分享！");
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    int w;
    int h;

    @Override
    protected int getLayoutId() {
        return R.layout.gif_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("fileName");
        fileType = intent.getStringExtra("fileType");
        thumbnailUrl = intent.getStringExtra("thumbnailUrl");

        // Both sizes arrive as string extras. The thumbnail is resized only when both resulting
        // values are positive; otherwise the layout's own size stays.
        w = StringUtils.removeNullToInt(intent.getStringExtra("w"));
        h = StringUtils.removeNullToInt(intent.getStringExtra("h"));
        if (w > 0 && h > 0) {
            imageView.getLayoutParams().width = w;
            imageView.getLayoutParams().height = h;
        }
        // A blank thumbnail URL skips the xUtils image load and leaves imageView as laid out.
        String url0 = StringUtils.removeAnyTypeStr(thumbnailUrl);
        if (!"".equals(url0)) {
            x.image().bind(imageView, url0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Tapping the root container or the GIF closes the screen. The long-click handler below
        // returns true, so a long press consumes the gesture and no tap follows it.
        findViewById(R.id.kkkkkk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomAlertDialog alertDialog1 = new CustomAlertDialog(context);
                alertDialog1.addItem("分享", new CustomAlertDialog.onSeparateItemClickListener() {

                            @Override
                            public void onClick() {
                                // Shares the same cache path that downloadFile wrote to. Before
                                // the GIF has decoded, only a wait message is shown.
                                if (fileIsDownload) {
                                    String filePath = FileConfig.file_path + fileName + ".xw" + fileType;
                                    String url = "";
                                    showShare(context, filePath, url, "下文");
                                } else {
                                    ToolsUtils.showMsg(context, "图片下载中，请等待！");
                                }
                            }
                        }
                );
                alertDialog1.addItem("保存到相册", new CustomAlertDialog.onSeparateItemClickListener() {

                    @Override
                    public void onClick() {
                        if (fileIsDownload) {
                            String sdPath = ToolsUtils.getSDCardPath();
                            if ("".equals(sdPath)) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "SD卡不存在，无法保存图片信息！");
                            } else {
                                String SavePath = sdPath + "/" + "YG_NEWS" + "/" + "下文";
                                // A millisecond timestamp names the copy, so repeated saves do not
                                // overwrite each other. Its extension is the bare fileType,
                                // without the xw prefix used by the cache file.
                                String fileName = System.currentTimeMillis() + "." + fileType;
                                // If myFile is missing even though the flag is set, nothing is
                                // saved and no message appears.
                                if (myFile != null && myFile.exists()) {
                                    byte[] bytes = ToolsUtils.getBytes(myFile.getAbsolutePath());
                                    boolean isOK = ToolsUtils.saveFile(context, bytes, SavePath, fileName);
                                    if (isOK) {
                                        ToolsUtils.showMsg(DemoCache.getContext(), "图片已保存到相册！");
                                    } else {
                                        ToolsUtils.showMsg(DemoCache.getContext(), "图片保存到相册失败，请稍后重试！");
                                    }
                                }
                            }
                        } else {
                            ToolsUtils.showMsg(context, "图片下载中，请等待！");
                        }
                    }
                });
                // With BOTTOM gravity, lp.y is an offset from the bottom edge, so the menu is
                // lifted 20 pixels.
                Window dialogWindow = alertDialog1.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                alertDialog1.show();
                return true;
            }
        });
    }


    /**
     * Builds a silent one-key share whose payload is the local image at filePath. Title, site and
     * url are defaults that the callback strips for the four platforms it matches, so those
     * platforms receive the image alone; the two checked last also lose the url. Other platforms
     * keep the defaults.
     */
    private void showShare(Context context, String filePath, String url, String content) {
        final OnekeyShare oks = new OnekeyShare();
        /** 是否使用sso授权 */
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setSilent(true);
        oks.setImagePath(filePath);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(filePath);
                } else if (platform.getName().equalsIgnoreCase(QZone.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(filePath);
                } else if (platform.getName().equalsIgnoreCase(Wechat.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setUrl(null);
                    paramsToShare.setImagePath(filePath);
                } else if (platform.getName().equalsIgnoreCase(WechatMoments.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setUrl(null);
                    paramsToShare.setImagePath(filePath);
                }
            }
        });
        oks.setUrl(url);
        oks.setComment("");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }

    @Override
    protected void initData() {
        super.initData();
        // Prefixes the type with xw. For fileName abc and fileType gif, downloadFile looks for
        // abc.xwgif under FileConfig.file_path.
        downloadFile(url, fileName, "xw" + fileType);
    }

    /**
     * 加载本地文件
     */
    private void loadViewData(File file) {
        // Decodes the whole file with GifDrawable. Only a successful decode sets fileIsDownload
        // and myFile and hides the thumbnail.
        if (file != null && file.exists()) {
            String filePath = file.getAbsolutePath();
            try {
                setResult(RESULT_OK);
                GifDrawable gifFromFile = new GifDrawable(filePath);
                fileIsDownload = true;
                myFile = file;
                imgContent.setImageDrawable(gifFromFile);
                imageView.setVisibility(View.GONE);

            } catch (IOException e) {
                e.printStackTrace();
                // Deleting an undecodable file makes the next visit download it again instead of
                // reusing it from cache.
                file.delete();
                myFile = null;
                ToolsUtils.showMsg(context, "图片加载异常！");
            }

        } else {
            myFile = null;
            ToolsUtils.showMsg(context, "图片不存在，或者已被删除！");
        }
        // The spinner is hidden on every outcome, whether decoding succeeds, fails or finds no
        // file.
        avLoadingIndicatorView.setVisibility(View.GONE);
    }

    /**
     * Stays false until a decode succeeds. It gates sharing and saving, and it decides in finish
     * whether the cache file is deleted.
     */
    private boolean fileIsDownload = false;

    private void downloadFile(String url, String fileName, String fileType) {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        // fileType arrives here already carrying the xw prefix, so gif becomes name.xwgif.
        fileName = fileName + "." + fileType;
        final String filePath = FileConfig.file_path + fileName;
        File file = new File(filePath);
        // Any existing file counts as cached, with no size or content check, which is why failures
        // elsewhere delete the file.
        if (file != null && file.exists()) {
            loadViewData(file);
        } else {
            // Without a connection, or with an empty url, no download starts; the spinner is
            // hidden and a network error is shown.
            if (ToolsUtils.isConnectInternet(context) && !StringUtils.isEmpty(url)) {
                OkHttpUtils.get().url(url)
                        .build()
                        .execute(new FileCallBack(FileConfig.file_path, fileName) {
                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                            }

                            @Override
                            public boolean validateReponse(Response response, int id) {
                                return super.validateReponse(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToolsUtils.showLog("文件下载", "失败");
                                avLoadingIndicatorView.setVisibility(View.GONE);

                                // Removes a partly written file so the next exists check does not
                                // mistake it for a finished download.
                                File file = new File(filePath);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onResponse(File file, int id) {
                                loadViewData(file);
                            }
                        });
            } else {
                avLoadingIndicatorView.setVisibility(View.GONE);
                ToolsUtils.showMsg(context, R.string.err_network);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish() runs first. The cache file is then removed only if the GIF never decoded,
        // so a good cache is kept for later visits.
        if (!fileIsDownload) {
            String filePath = FileConfig.file_path + fileName + ".xw" + fileType;
            File file = new File(filePath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
