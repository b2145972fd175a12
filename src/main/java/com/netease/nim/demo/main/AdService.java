/*
 * Fetches the splash-screen ad and the banner ad list from a server and caches them in shared
 * preferences. Each start command is posted to a handler that runs on a private background thread,
 * and that handler calls initHttp and then stops the service for that start id. initHttp builds
 * one JSON request body from an empty HttpTo, posts it for the splash ad, and passes the same body
 * to getBanner. A splash ad is saved, with its picture, only when its releaseDate is newer than
 * the stored one. A response without params clears the stored ad and deletes the cached picture
 * folder.
 */
package com.netease.nim.demo.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.StartAdBean;
import com.netease.nim.demo.News.Config.UrlConfig;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.demo.utils.SDFileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdService extends Service {
    private static final String TAG ="AdService";
    /** Handler */
    private StartedServiceHandler startedServiceHandler;
    /** handler Looper */
    private Looper looper;
    private Context context;

    /**
     * xutils的返回数据的状态码和提示信息
     * */
    protected  final String CODE = "code";
    /**
     * Value of base.code that marks a successful response; any other code is treated as an error.
     */
    protected  final String SCUESS = "000";//请求成功
    protected  final String MSG = "msg";

    /**
     * BASE and PARAMS are the two top-level keys of every response: base holds code and msg, and
     * params holds the payload.
     */
    protected  final String BASE = "base";
    protected  final String PARAMS = "params";

    //创建Service
    @Override
    public void onCreate() {
        context=this;
        // The HandlerThread gives the handler its own looper, so the network setup in
        // handleMessage runs off the main thread.
        HandlerThread handlerThread = new HandlerThread("StartedService");
        handlerThread.start();
        looper = handlerThread.getLooper();
        startedServiceHandler = new StartedServiceHandler(looper);
        Log.e(TAG, "onCreate");
    }

    //service每次接受到start命令的时候都会调用该方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message message = startedServiceHandler.obtainMessage();
        // The start id travels with the message so that stopSelf(startId) can later match this
        // particular start request.
        message.arg1 = startId;
        startedServiceHandler.sendMessage(message);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    public class StartedServiceHandler extends Handler {

        public StartedServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // initHttp only queues asynchronous xUtils posts, so stopSelf runs before their
            // callbacks arrive.
            initHttp();
            // stopSelf(int) stops the service only when this id is the latest start id, so a newer
            // start keeps it alive.
            stopSelf(msg.arg1);
            Log.e(TAG, "startedService处理数据完成后自动停止");
        }

    }

    /**
     * 获得开屏广告内容
     */
    private void initHttp() {
        // When offline, no request is made and only the network error string is shown.
        if (ToolsUtils.isConnectInternet(context)) {
            String httpUrl = "http://test.ad-news.example/app/ad/10001?ver=1.0";
            RequestParams params = new RequestParams(httpUrl);
            HttpTo bean = new HttpTo();
            BaseTo baseTo = new BaseTo();
            bean.base= baseTo;
            Map<String,Object> param=new HashMap<>();
            bean.params = param;
            // The body is the serialized HttpTo with an empty base and an empty params map, and it
            // is reused for the banner request.
            String s = JSONObject.toJSONString(bean);
            params.setBodyContent(s);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("获取开屏广告内容", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                    if (SCUESS.equals(jsonStatus.getString(CODE))) {
                        JSONObject jsonData=jsonObjec.getJSONObject(PARAMS);
                        // A missing params object leaves obj null, which sends control to the "ad
                        // cancelled" branch below.
                        final StartAdBean obj= jsonData == null ? null : JSONObject.parseObject(jsonData.toJSONString(), StartAdBean.class);
                        if (obj!=null) {
                            //更改了广告图片
                            long ADBEAN_RELEASEDATE =(Long)AppSharePreferenceMgr.get(context,"ADBEAN_RELEASEDATE",0L);
                            // The stored date defaults to 0L, so the first ad with releaseDate 5
                            // is saved; a later ad with releaseDate 5 again is skipped because
                            // only a strictly greater date triggers an update.
                            if (obj.releaseDate>ADBEAN_RELEASEDATE){
                                AppSharePreferenceMgr.put(context, "StartAdBean",jsonData.toJSONString());
                                //保存图片
                                SDFileHelper sdFileHelper=new SDFileHelper(context);
                                // The picture is downloaded from the android1080x1920 field into
                                // ad_pic.jpg; the release date is stored only after this call.
                                sdFileHelper.savePicture("ad_pic.jpg",obj.android1080x1920);
                                AppSharePreferenceMgr.put(context, "ADBEAN_RELEASEDATE",obj.releaseDate);
                            }
                        }else {
                            //取消了广告
                            ToolsUtils.showMsg(context, "广告信息不存在！");
                            // An empty string under "StartAdBean" is how "no ad" is recorded.
                            AppSharePreferenceMgr.put(context,"StartAdBean","");
                            //删除图片文件
                            File file = new File(SDFileHelper.getDiskCachePath(context)+"/xiawen/adpic");
                            deleteFile(file);
                        }
                    } else {
                        // For a non-success code the server's msg is shown using the application
                        // context from DemoCache.
                        ToolsUtils.showMsg(DemoCache.getContext(), jsonStatus.getString(MSG));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            // The banner request is sent right after the splash post, without waiting for its
            // result.
            getBanner(s);
        }else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * 获得Banner广告（请求体同开屏广告），存为 bannerBeans（无则为空）
     */
    private void getBanner(String body) {
        RequestParams params = new RequestParams(UrlConfig.get_banner_ad_url);
        params.setBodyContent(body);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("获取Banner广告", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                if (SCUESS.equals(jsonObjec.getJSONObject(BASE).getString(CODE))) {
                    JSONObject jsonData = jsonObjec.getJSONObject(PARAMS);
                    JSONArray list = jsonData == null ? null : jsonData.getJSONArray("list");
                    // "bannerBeans" becomes an empty string when params or list is missing or the
                    // list has no entries; otherwise it holds the list as JSON text.
                    AppSharePreferenceMgr.put(context, "bannerBeans", list == null || list.isEmpty() ? "" : list.toJSONString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 递归删除文件夹
     */
    private void deleteFile(File file) {
        // Recursion deletes only the files; the directories themselves are left in place.
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            for(int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
        }else if(file.exists()) {
            file.delete();
        }
    }
}
