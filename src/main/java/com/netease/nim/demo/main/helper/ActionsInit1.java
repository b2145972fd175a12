/*
 * Creates the team chat's input actions and handles clicks from the emoji, audio and CatImgAction
 * capture actions, driving an InputPanel1 set through setInputPanal. Audio clicks switch the panel
 * to its audio layout, then request the microphone permission if it is missing. A capture click
 * sends two messages from a background thread to the handler, 700 ms apart: show a loading view,
 * then hide it and run cut. cut screenshots the activity, merges it with a drawable, saves it as a
 * JPEG and opens the ShareSDK share panel for that file. The context must be an Activity because
 * it is cast on these paths.
 */
package com.netease.nim.demo.main.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.session.action.AudioAction;
import com.netease.nim.demo.session.action.CatImgAction;
import com.netease.nim.demo.session.action.EmojiAction;
import com.netease.nim.demo.session.action.NoneAction;
import com.netease.nim.demo.session.action.TouPiaoAction;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.module.input.InputPanel1;

import java.util.ArrayList;
import java.util.List;

public class ActionsInit1
        implements EmojiAction.ClickEmoji, AudioAction.ClickAudio, CatImgAction.InterfaceJT{
    private Context context;
    /**
     * Assigned only by setInputPanal; the emoji and audio callbacks dereference it, so it must be
     * set before either is clicked.
     */
    private InputPanel1 inputPanel;
    /**
     * Built on the first capture and reused; shown and dismissed only from the handler.
     */
    private LoadingView loadingView;

    public ActionsInit1(Context context) {
        this.context = context;
    }

    public void setInputPanal(InputPanel1 inputPanal){
        this.inputPanel=inputPanal;
    }
    //获取action列表
    public List<BaseAction> getTeamActionList(Boolean isVote,String tid) {
        List<BaseAction> actionList = new ArrayList<>();

        actionList.add(new EmojiAction(this));
        actionList.add(new AudioAction(this));
        actionList.add(new ImageAction());
        if (isVote) {
            actionList.add(new TouPiaoAction(tid,true));
        }
        actionList.add(new NoneAction());
        actionList.add(new NoneAction());
        actionList.add(new NoneAction());

        return actionList;
    }

    @Override
    public void onClickAudio() {
        // The layout switch happens before the permission check, so it runs whether or not the
        // permission is already granted.
        inputPanel.switchToAudioLayout();
        // Casting to Activity throws ClassCastException for any other context. Permission is
        // requested only when not granted; the result arrives in the activity's permission
        // callback with request code 111.
        if (ContextCompat.checkSelfPermission((Activity) this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.RECORD_AUDIO,},
                    111);
        }
    }

    @Override
    public void onClickView() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Sleeping on a separate thread keeps the handler's thread free to draw the loading view;
        // message 0 shows it and message 1, about 700 ms later, hides it and captures.
        new Thread(new Runnable() {
            public void run() {
                handlerJT.sendEmptyMessage(0);
                try {

                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handlerJT.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onClickEmoji() {
        inputPanel.toggleEmojiLayout();
    }

    /**
     * Created without a looper, so it uses the looper of the thread constructing this object; that
     * thread must have one and runs all loading-view and capture work. what -1 dismisses the
     * loading view without capturing.
     */
    private Handler handlerJT = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -1:
                    if(loadingView!=null) loadingView.dismiss();
                    break;

                case 0:
                    if(loadingView==null) loadingView=new LoadingView(context);
                    loadingView.show();
                    break;

                case 1:
                    // Dismissed before cut so the loading view closes even if cut bails out early.
                    if(loadingView!=null) loadingView.dismiss();
                    cut();
                    break;
            }
        }
    };


    /**
     * Returns with a message when the screenshot is null or getSDCardPath gives an empty string.
     * Otherwise it saves to the path plus /DCIM/Camera with the millisecond time as name: path
     * /sdcard at time 987654 gives /sdcard/DCIM/Camera/987654.jpg, which is passed on to
     * showShare.
     */
    private void cut(){
        Bitmap bitmapPM =  ToolsUtils.takeScreenShot((Activity)context);
        if(bitmapPM==null){
            ToolsUtils.showMsg(context,"无法获取屏幕信息！");
            return;
        }

        String SavePath=ToolsUtils.getSDCardPath();
        if("".equals(SavePath)){
            ToolsUtils.showMsg(context,"SD卡不存在，无法保存图片信息！");
            return;
        } else {
            SavePath+="/DCIM/Camera";
        }
        String fileName = System.currentTimeMillis() + ".jpg";


        // Decoded on every capture; the merged result, not the plain screenshot, is saved and
        // shared.
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ewm);
        Bitmap SpliceBitmap = ToolsUtils.mergeBitmap(context,bitmapPM,logoBitmap);

        boolean isOK = ToolsUtils.saveBitmapToFile(context, SpliceBitmap, SavePath, fileName);
        if(isOK){
            // With an empty url, titleUrl, url and siteUrl are empty strings in the share.
            showShare(context, SavePath + "/" + fileName, "", "分享分享，分享");
        } else{
            // Unlike the earlier messages, this one uses DemoCache's context.
            ToolsUtils.showMsg(DemoCache.getContext(),"图片保存失败，无法完成分享！");
        }
    }

    /**
     * Uses the context parameter, which shadows the field, with the app name as both title and
     * site.
     */
    private void showShare(Context context, String filePath, String url, String content) {
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(context.getString(R.string.app_name));
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(filePath);//确保SDcard下面存在此张图片
        // 对title、titleUrl、text、imagePath、musicUrl、url、filePath这7个字段定义的内容分享到qq和qq空间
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
                }
            }
        });
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(context);
    }
}
