/*
 * Shows a news image full-screen: init sizes the thumbnail view from the NewsMsg extra, initData
 * binds the thumbnail and calls downloadFile, and downloadFile decodes the full image from a
 * cached file or downloads it first, then shows it in the pinch view. The calls in onCreate must
 * run in the order init, initView, initData, because init reads info, which initData and
 * downloadFile depend on. A long press opens a dialog whose share and save items both depend on
 * fileIsDownload, which is set only after a bitmap decodes. Sharing watermarks and saves the image
 * on a worker thread and reports back through the handler. finish deletes the cached file when no
 * bitmap was decoded.
 */
package com.netease.nim.demo.News.ActivityUI.ItemDetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.NewsMsg;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.AVLoadingIndicator.AVLoadingIndicatorView;
import com.netease.nim.demo.News.View.PinchImageView;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowImgDetailsActivity extends BaseActivity {
    @ViewInject(R.id.img_slt)
    private ImageView imageView;
    @ViewInject(R.id.pic)
    private PinchImageView dragImageView;
    @ViewInject(R.id.dh)
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private Intent intent;
    private NewsMsg info;
    private Context context;
    private Bitmap bitmap;

    /**
     * Receives messages from the share thread. 0 shows the spinner. 1 hides it and opens sharing
     * for the saved file whose path is in obj. -1 shows a save failure and hides the spinner. The
     * handler is created with the activity, so these UI calls run on the thread that built it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    avLoadingIndicatorView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    String title = "";
                    String filePath = msg.obj.toString();
                    String content = "下文";
                    DemoCache.showShare(DemoCache.getContext(), filePath, title, content);
                    break;
                case -1:
                    ToolsUtils.showMsg(DemoCache.getContext(), "图片保存失败，无法完成分享！");
                    avLoadingIndicatorView.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.big_img;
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
        info = (NewsMsg) intent.getSerializableExtra("obj");
        // If either dimension converts to zero or less, the thumbnail view keeps its layout size.
        // For example, width "300" and height "200" make it 300 by 200 pixels.
        int w = StringUtils.removeNullToInt(info.width);
        int h = StringUtils.removeNullToInt(info.height);
        if (w > 0 && h > 0) {
            //使图片控件呈现与缩略图一样的比例大小
            imageView.getLayoutParams().width = w;
            imageView.getLayoutParams().height = h;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // A new dialog is built on every long press, so its items always read the current
        // fileIsDownload and bitmap.
        dragImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(context);
                alertDialog.addItem("分享", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        // bitmap is non-null only when fileIsDownload is true, so this check
                        // guards the bitmap reads in the worker thread.
                        if (fileIsDownload) {
                            //保存图片，调起分享
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(0);
                                    int w = bitmap.getWidth();
                                    int h = bitmap.getHeight();
                                    ToolsUtils.showLog("宽高", w + ":" + h);
                                    //设置水印
                                    int n = w > h ? h : w;
                                    Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_sw);
                                    Bitmap resizeBmp = ToolsUtils.ratio(logoBitmap, n / 3, (float) n / 3);
                                    Bitmap bitmap2 = ToolsUtils.mergeBitmap_right_down(bitmap, resizeBmp);
                                    String sdPath = ToolsUtils.getSDCardPath();
                                    // An empty path from getSDCardPath means there is nowhere to
                                    // save, so nothing is written.
                                    if ("".equals(sdPath)) {
                                        // Posted to the handler, which hides the spinner shown by
                                        // message 0 and shows the message on the main thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                avLoadingIndicatorView.setVisibility(View.GONE);
                                                ToolsUtils.showMsg(DemoCache.getContext(), "SD卡不存在，无法保存图片信息！");
                                            }
                                        });
                                    } else {
                                        String SavePath = sdPath + "/YG_NEWS/下文";
                                        // The millisecond timestamp gives each save its own file
                                        // name with the news item's file type as extension.
                                        String fileName = System.currentTimeMillis() + "." + info.fileType;
                                        boolean isOK = ToolsUtils.saveBitmapToFile(DemoCache.getContext(),
                                                bitmap2, SavePath, fileName);
                                        if (isOK) {
                                            String filePath = SavePath + "/" + fileName;
                                            // The path travels in obj so the handler can pass it
                                            // to showShare on the handler's thread.
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = filePath;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(-1);
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            ToolsUtils.showMsg(context, "图片下载中，请等待！");
                        }
                    }
                });
                alertDialog.addItem("保存到相册", new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        if (fileIsDownload) {
                            // Unlike sharing, this runs on the calling thread and saves the
                            // original bitmap without the watermark.
                            String sdPath = ToolsUtils.getSDCardPath();
                            if ("".equals(sdPath)) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "SD卡不存在，无法保存图片信息！");
                            } else {
                                String SavePath = sdPath + "/YG_NEWS/下文";
                                String fileName = System.currentTimeMillis() + "." + info.fileType;
                                boolean isOK = ToolsUtils.saveBitmapToFile(DemoCache.getContext(),
                                        bitmap, SavePath, fileName);
                                if (isOK) {
                                    ToolsUtils.showMsg(DemoCache.getContext(), "图片已保存到相册！");
                                } else {
                                    ToolsUtils.showMsg(DemoCache.getContext(), "图片保存到相册失败，请稍后重试！");
                                }
                            }
                        } else {
                            ToolsUtils.showMsg(context, "图片下载中，请等待！");
                        }
                    }
                });

                // With bottom gravity, lp.y = 20 lifts the dialog 20 pixels above the bottom edge.
                Window dialogWindow = alertDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 20;
                dialogWindow.setAttributes(lp);

                alertDialog.show();

                return true;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The back button, the kkkkkk view and a plain tap on the image all close the screen. A
        // long press on the image opens the dialog instead.
        findViewById(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.kkkkkk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The thumbnail is loaded only when the cleaned URL is non-empty, and it stays visible
        // until the full image decodes.
        String url0 = StringUtils.removeAnyTypeStr(info.thumbnailUrl);
        if (!"".equals(url0)) {
            x.image().bind(imageView, url0);
        }
        downloadFile();
    }

    /**
     * Set only after a bitmap decodes. The dialog items and finish read it.
     */
    private boolean fileIsDownload = false;

    public void downloadFile() {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        String url = info.url;
        // finish rebuilds this same name to find the cache file, so the two must stay in step.
        String fileName = info.getFileName() + ".xw" + info.fileType;
        final String filePath = FileConfig.file_path + fileName;
        File file = new File(filePath);
        // An existing cache file is decoded with no network request. If decoding returns null, the
        // flag stays false, so finish will delete the file.
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                bitmap = BitmapFactory.decodeStream(fis);
                if (bitmap != null) {
                    dragImageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.GONE);
                    fileIsDownload = true;
                    // Tells the caller the original is now available.
                    setResult(RESULT_OK);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            avLoadingIndicatorView.setVisibility(View.GONE);
        } else if (ToolsUtils.isConnectInternet(context) && !StringUtils.isEmpty(url)) {
            // FileCallBack writes the response to fileName inside FileConfig.file_path, the same
            // path the cache check above uses.
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(FileConfig.file_path, fileName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    ToolsUtils.showLog("文件下载中", id + ":" + progress);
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
                    ToolsUtils.showMsg(context, "文件下载!");
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    File file = new File(filePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                        bitmap = BitmapFactory.decodeStream(fis);
                        if (bitmap != null) {
                            dragImageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.GONE);
                            fileIsDownload = true;
                            setResult(RESULT_OK);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    avLoadingIndicatorView.setVisibility(View.GONE);
                }
            });
        } else {
            avLoadingIndicatorView.setVisibility(View.GONE);
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!fileIsDownload) {
            String filePath = FileConfig.file_path + info.getFileName() + ".xw" + info.fileType;
            File file = new File(filePath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
