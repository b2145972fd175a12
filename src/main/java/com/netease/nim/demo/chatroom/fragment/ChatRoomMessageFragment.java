/*
 * Runs one chat room screen: a message list and an input panel built over a shared Container, an
 * announcement banner with in-app links, an expiry countdown, voting, and sharing a screenshot.
 * onActivityCreated sets the context, preferences, guest dialog and keyboard manager, and
 * init(roomId, panel) must come after it: it registers the incoming-message observer, builds the
 * views and panels, and fetches room info and the expiry time. The room's extension map supplies
 * "interval", the minimum seconds between sends, which sendMessage checks against
 * DemoCache.oldInterval; each successful send resets that timestamp. Incoming custom messages
 * carry vote results for the VoteUpdate panel, and notifications may rebuild the input panel or
 * fetch the room info again.
 */
package com.netease.nim.demo.chatroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.MineChatRoomInfo;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.SerializableMap;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.WarringDialog;
import com.netease.nim.demo.chatroom.activity.GongGaoActivity;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.demo.chatroom.helper.VoteUpdate;
import com.netease.nim.demo.chatroom.module.ChatRoomMsgListPanel;
import com.netease.nim.demo.session.action.AudioAction;
import com.netease.nim.demo.session.action.CatImgAction;
import com.netease.nim.demo.session.action.EmojiAction;
import com.netease.nim.demo.session.action.NoneAction;
import com.netease.nim.demo.session.action.TouPiaoAction;
import com.netease.nim.demo.session.extension.GuessAttachment;
import com.netease.nim.uikit.ConfigUitls;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * As ModuleProxy it sends messages for the panels; as the dialog interface it handles the guest
 * prompt; CatImgAction calls back into onClickView to take a screenshot.
 */
public class ChatRoomMessageFragment extends TFragment implements CatImgAction.InterfaceJT, ModuleProxy, EmojiAction.ClickEmoji, AudioAction.ClickAudio,WarringDialog.WarringDialogInterface {

    /**
     * Preferences file read for "UID", "token" and "userStatus", which are used to build request
     * envelopes and to check guests in sendMessage.
     */
    private  SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    // view
    private View rootView;

    /**
     * Created once in findViews and kept; every incoming batch and every local send is passed to
     * it.
     */
    protected ChatRoomMsgListPanel messageListPanel; // 消息列表面板

    /**
     * Can be replaced when the current account gains or loses a manager role, so the action list
     * is rebuilt.
     */
    protected ChatRoomInputPanel inputPanel; // 输入面板

    // state
    private String roomId;

    // data
    private VoteUpdate panel;
    /**
     * Used only in onClickView to hide the soft keyboard before a screenshot.
     */
    private InputMethodManager imm;
    /**
     * Rebuilt on each findViews call and shared by both panels and by any rebuilt input panel.
     */
    private Container container;
    /**
     * txtContent shows the announcement; txtEnd shows the expiry countdown and starts hidden.
     */
    private TextView txtContent,txtEnd;
    /**
     * Announcement banner; hidden by findViews and by the close icon, and opens the announcement
     * screen on click.
     */
    public RelativeLayout rlGongGao;
    private Activity context;
    private final boolean siShowNum=false;
    /**
     * Minimum seconds between sends, taken from the room extension; it stays 0, so sends are not
     * throttled, until room info arrives with an "interval" key.
     */
    private long interval;
    private WarringDialog.WarringDialogInterface dialogInterface;
    private WarringDialog warringDialog;
    /**
     * Keys of the server's JSON envelope: base.code equal to "000" marks success, otherwise
     * base.msg holds the text shown to the user.
     */
    private final String CODE="code",SCUESS="000",MSG="msg";
    private final String BASE="base",PARAMS="params";
   private MineChatRoomInfo mineChatRoomInfo;
   /**
    * Countdown window: 5 * 60 * 1000 = 300000 ms, so the end label shows only in the last five
    * minutes.
    */
   private final long timeShow=5*60*1000;
    /**
     * Room end time in epoch milliseconds, taken from validityDate; it stays 0 until the expiry
     * request succeeds.
     */
    private long endTime;
   /**
    * Created on first use by handlerJT and reused for later screenshots.
    */
   private LoadingView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; findViews later looks up child views in this root and hands
        // it to both panels.
        rootView = inflater.inflate(R.layout.chat_room_message_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init, findViews and the HTTP calls all use context and sharedPreferences, so this method
        // has to run before init.
        context=getActivity();
        sharedPreferences = context
                .getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        dialogInterface=this;
        warringDialog=new WarringDialog(getActivity(),"完善个人信息后才能发言，是否马上完善？",dialogInterface);
        imm=(InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Panels exist only after init, so lifecycle calls before it are skipped.
        if (inputPanel != null) {
            inputPanel.onPause();
        }
        if (messageListPanel != null) {
            messageListPanel.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (messageListPanel != null) {
            messageListPanel.onResume();
        }
    }

    public boolean onBackPressed() {
        // Short-circuit order: the input panel may consume Back by collapsing, and only otherwise
        // is the message list asked; false lets the activity handle Back.
        return (inputPanel != null && inputPanel.collapse(true)) || (messageListPanel != null
                && messageListPanel.onBackPressed());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the observer that init registered with true, so the SDK stops calling into a
        // destroyed fragment.
        registerObservers(false);
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
    }

    public void onLeave() {
        if (inputPanel != null) {
            inputPanel.collapse(false);
        }
    }

    /**
     * Requires onActivityCreated to have run; stores the room and vote panel first because
     * findViews and the observer both read them.
     */
    public void init(String roomId, VoteUpdate panel) {
        this.roomId = roomId;
        this.panel = panel;
        registerObservers(true);
        findViews();
        // Fetches the announcement, the send interval and the mute flag; on failure only a toast
        // is shown, and interval keeps its old value.
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                Map<String, Object> map = chatRoomInfo.getExtension();
                setGG_TextContent(StringUtils.removeAnyTypeStr(chatRoomInfo.getAnnouncement()));
                if(map!=null){
                    if(map.containsKey("interval")){
                     // The extension value is cast to Integer, so it has to be stored as an
                     // integer number of seconds.
                     interval=(Integer)map.get("interval");
                    }
                }

                // Sets the input hint from the room-wide mute flag.
                chageTxt(chatRoomInfo);

            }

            @Override
            public void onFailed(int i) {
                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
            }

            @Override
            public void onException(Throwable throwable) {
                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
            }
        });
    }

    /**
     * After setting the text, if the TextView holds a Spannable, each URLSpan is swapped for a
     * MyURLSpan over the same range, so a tap opens the in-app web screen instead of the default
     * handler.
     */
    private void setGG_TextContent(String gg_conteent){
        txtContent.setText(StringUtils.removeAnyTypeStr(gg_conteent));
        CharSequence text = txtContent.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Clearing first removes the original URLSpans, so only the replacement spans stay on
            // the text.
            style.clearSpans();
            for (URLSpan urlSpan : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                // Each new span covers exactly the start and end of the span it replaces.
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            txtContent.setText(style);
        }
    }

    /**
     * Clickable link that opens WebNewsActivity with a NewsPopItem holding the URL and type 1.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            NewsPopItem pop=new NewsPopItem();
            pop.url=url;
            Intent in = new Intent(context,
                    WebNewsActivity.class);
            in.putExtra("obj", pop);
            in.putExtra("type", 1);
            startActivity(in);
        }
    }

    /**
     * Wires the banner and countdown views, then creates or reloads the panels over a fresh
     * Container, and finally requests the room's end time.
     */
    private void findViews() {
        rlGongGao = (RelativeLayout) findView(R.id.rl_gonggao);
        txtContent = (TextView) findView(R.id.txt_context);
        Linkify.addLinks(txtContent, Linkify.WEB_URLS);
        txtEnd= (TextView) findView(R.id.txt_end_show);
        txtEnd.setTypeface(ConfigUitls.typeface);
        txtContent.setTypeface(ConfigUitls.typeface);
        txtEnd.setVisibility(View.GONE);
        // The banner and the countdown both start hidden; the close icon hides the banner again.
        rlGongGao.setVisibility(View.GONE);
        rlGongGao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(DemoCache.getContext(), GongGaoActivity.class);
                mIntent.putExtra("roomId", roomId);
                startActivity(mIntent);
            }
        });

        findView(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGongGao.setVisibility(View.GONE);
            }
        });
        container = new Container(getActivity(), roomId, SessionTypeEnum.ChatRoom, this);

        // The message list is kept across calls, while an existing input panel is reloaded with
        // the new container instead of being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new ChatRoomMsgListPanel(container, rootView);
        }

        if (inputPanel == null) {
            inputPanel = new ChatRoomInputPanel(container, rootView, getActionList(), true);
        } else {
            inputPanel.reload(container, null);
        }

        //获取解散时间
        getRoomEndTime();
    }

    /**
     * Posts a JSON body of the form {base: {uid, token, ...}, params: {roomId}}; on code "000" it
     * parses params.chatRoom into MineChatRoomInfo and stores its validityDate as endTime.
     */
    private void getRoomEndTime(){
        RequestParams params=new RequestParams("http://test.host.example/app/user/10014?ver=1.1");
        BaseTo base=new BaseTo(context);
        HttpTo to=new HttpTo();
        base.uid=sharedPreferences.getString("UID", "");
        // The stored token is passed through removeAnyTypeStr before being sent.
        base.token= StringUtils.removeAnyTypeStr(sharedPreferences.getString("token", ""));
        to.base=base;
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("roomId",roomId);
        to.params=map;
        String toJson= JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求获取聊天室解散信息参数", ">>" + JSONObject.toJSONString(map));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("请求获取聊天室解散信息返回", ">>" + result);
                JSONObject jsonObjec=JSONObject.parseObject(result);
                JSONObject jsonStatus=jsonObjec.getJSONObject(BASE);
                if(SCUESS.equals(jsonStatus.getString(CODE))){
                    JSONObject jsonObject=jsonObjec.getJSONObject(PARAMS);
                    mineChatRoomInfo=JSONObject.parseObject(jsonObject.getString("chatRoom"),MineChatRoomInfo.class);
                    if(mineChatRoomInfo!=null){
                        endTime=mineChatRoomInfo.validityDate;
                        ToolsUtils.showLog("聊天室解散时间", ">>" + DateTimeUtil.getDateTime(new Date(endTime), "yyyy-MM-dd HH:mm:ss"));
                        // Status 1 keeps the room open and hides the countdown unless type is 1;
                        // any other status shows the expired toast and finishes the host activity.
                        if(mineChatRoomInfo.status==1) {
                            if (mineChatRoomInfo.type != 1) {
                                txtEnd.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(context,"聊天室已到期！",Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                    }
                } else {
                    // Non-success codes show the server's msg text, and endTime stays unchanged.
                    ToolsUtils.showMsg(context, jsonStatus.getString(MSG));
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
    * Ticker that posts what=1 each second with the remaining ms = endTime - now; for example
    * endTime = now + 90000 posts 90000.
    */
   class ThreadShow implements Runnable{

       @Override
       public void run() {
           while (true) {
               try {
                   // The inner loop posts ticks; an exception such as an interrupt is printed, and
                   // the outer loop starts ticking again.
                   while (true) {
                       Thread.sleep(1000);
                       Message message=new Message();
                       message.what=1;
                       long t=endTime-System.currentTimeMillis();
                       message.obj=t;
                       handler.sendMessage(message);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("thread error...");
               }
           }
       }
   }

    /**
     * Runs on the thread that created the fragment and turns each tick into a countdown update or
     * a shutdown.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                     long time=(Long)msg.obj;
                      // Zero or negative time left closes the host activity.
                      if(time<=0){
                        context.finish();
                        ToolsUtils.showLog("聊天室到期", "解散聊天室");
                      }else{
                         // With 125000 ms left (under 300000), the label is shown with the time
                         // formatted as mm:ss; above the window it is hidden.
                         if(time<=timeShow) {
                             txtEnd.setText("临时群将于"+DateTimeUtil.getDateTime(new Date(time), "mm:ss")+"结束");
                             txtEnd.setVisibility(View.VISIBLE);
                         }else{
                             txtEnd.setVisibility(View.GONE);
                         }
                      }
                    break;
            }
        }
    };

    /**
     * ************************************* 聊天室聊天 ***********************************
     */

    private void registerObservers(boolean register) {
        // With true the observer is added and with false it is removed; init and onDestroy call it
        // as a pair.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
    }

    /**
     * Handles each message in the batch for its side effects, then passes the whole batch to the
     * message list, so vote updates and list display both happen.
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }

            for (ChatRoomMessage msg : messages) {
                ToolsUtils.showLog("消息类型", ":"+msg.getMsgType());
                // Every custom message is cast to GuessAttachment, so custom messages in this room
                // are expected to carry vote updates.
                if(msg.getMsgType()== MsgTypeEnum.custom){
                    GuessAttachment customAttachment = (GuessAttachment) msg.getAttachment();
                    if(customAttachment!=null){
                        VoteUpdateInfo info=customAttachment.info;
                        if(info!=null){
                            String voteId=info.voteId;
                            Map<String,Object> mapResult=info.map;
                                // A missing result map becomes empty, so reshView always gets a
                                // non-null map.
                                if(mapResult==null)
                                    mapResult=new HashMap<>();
                                // The last argument tells the vote panel whether the current
                                // account sent the update.
                                if (msg.getFromAccount().equals(DemoCache.getAccount())) {
                                    panel.reshView(voteId, mapResult, true);
                                }else{
                                    panel.reshView(voteId, mapResult, false);
                                }

                        }
                    }
            }else if(msg.getMsgType()== MsgTypeEnum.notification){
                    ChatRoomNotificationAttachment attachment=(ChatRoomNotificationAttachment)msg.getAttachment();

                    // Manager add or remove: if the current account is among the targets, the
                    // input panel is rebuilt so getActionList can add or drop the vote action,
                    // which creators and admins get.
                    if(attachment.getType()== NotificationType.ChatRoomManagerRemove||
                            attachment.getType()== NotificationType.ChatRoomManagerAdd){
                     //如果相关的人是他本人那就更新inputpanel的聊天界面

                    new StringBuilder();
                    List<String> accounts=attachment.getTargets();
                    boolean needResh=false;
                    for (int i=0;i<accounts.size();i++){
                       if(DemoCache.getAccount().equals(accounts.get(i))){
                           needResh=true;
                           break;
                       }
                    }

                      if(needResh){
                          inputPanel = new ChatRoomInputPanel(container, rootView, getActionList(),true);
                      }
                    }

                    //修改了聊天室的名称，公告
                    if(attachment!=null&&attachment.getType()== NotificationType.ChatRoomInfoUpdated){
                         // Fetches the room info again after it was edited, updating the
                         // announcement, the mute hint and interval, and reloads the vote given by
                         // voteId when updateType is 3.
                         NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
                            @Override
                            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                                Map<String,Object> map = chatRoomInfo.getExtension();
                                setGG_TextContent(StringUtils.removeAnyTypeStr(chatRoomInfo.getAnnouncement()));
                                if(map!=null){
                                 if(map.containsKey("updateType")){
                                 int upadateType=(Integer)map.get("updateType");
                                 if(upadateType==3){
                                     String voteId=(String)map.get("voteId");
                                     if(panel!=null)
                                     panel.reshView(voteId);
                                 }
                                 }

                                    if(map.containsKey("interval")){
                                        interval=(Integer)map.get("interval");
                                    }

                                }
                                chageTxt(chatRoomInfo);
                            }

                            @Override
                            public void onFailed(int i) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
                            }
                        });
                     }
                }

            }
            // Runs after the loop, so display is never skipped because of the branches above.
            messageListPanel.onIncomingMessage(messages);
        }
    };

    @Override
    public void dialogDiss() {
        if(warringDialog!=null){
            warringDialog.dismiss();
        }
    }

    @Override
    public void dialogOK() {
        // OK opens the profile binding screen with type 3 and then closes the dialog.
        startActivity(new Intent(context, OtherBindActivity.class).putExtra("type", 3));
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    /**
     * ****************************** 改变模式 ***********************************
     */

    private void chageTxt(ChatRoomInfo chatRoomInfo) {

        // A muted room shows the mute hint in the input; otherwise the hint is cleared.
        if (chatRoomInfo.isMute()) {
            if (inputPanel != null) {
                inputPanel.setContentHint("全体禁言中");
            }
        } else {
            if (inputPanel != null) {
                inputPanel.setContentHint("");
            }
        }
    }

    /**
     * ****************************** 投票 ***********************************
     */

    private void tp(String voteItemId, String voteId) {


        // Posts voteId and voteItemId in the same base/params envelope; it shows a success toast,
        // the server's msg, a generic error on failure, or a cancel toast.
        RequestParams params = new RequestParams("http://test.host.example/app/user/10005");

        BaseTo base = new BaseTo(context);
        HttpTo to = new HttpTo();
        base.uid = sharedPreferences.getString("UID", "");
        base.token = sharedPreferences.getString("token", "");
        to.base = base;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("voteId", voteId);
        map.put("voteItemId", voteItemId);
        to.params = map;

        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);

        ToolsUtils.showLog("请求参与投票参数", ">>" + JSONObject.toJSONString(map));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("参与投票返回", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                if (SCUESS.equals(jsonStatus.getString(CODE))) {
                    ToolsUtils.showMsg(context,"投票成功！");
                } else {
                    ToolsUtils.showMsg(context, jsonStatus.getString(MSG));
                }
            }



            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToolsUtils.showMsg(context, R.string.err_data);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToolsUtils.showMsg(context, "取消投票");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * ****************************** 消息发送 ***********************************
     */

    @Override
    public boolean sendMessage(IMMessage msg) {


        // Time since the last successful send in this process, from the timestamp kept in
        // DemoCache. With interval = 10, a send 4000 ms after the last one gives 4000 < 10000 and
        // is refused.
        long interva=System.currentTimeMillis()-DemoCache.oldInterval;
        ToolsUtils.showLog("发言时间：", System.currentTimeMillis()+":"+DemoCache.oldInterval+":"+interva);
        if (interva < interval*1000) {
            ToolsUtils.showMsg(DemoCache.getContext(), "聊天室设置发言间隔为"+interval+"秒!");
            return false;
        }

        ChatRoomMessage message = (ChatRoomMessage) msg;
        Map<String, Object> ext = new HashMap<>();
        // If the sender is not in the member cache, the guest check and the "type" extension are
        // both skipped and the message goes out without them.
        ChatRoomMember chatRoomMember=ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if(chatRoomMember!=null&&chatRoomMember.getMemberType() != null){
            // A missing userStatus defaults to 1, so a guest without a stored status is treated as
            // one who must complete their profile.
            int userStatus = sharedPreferences.getInt("userStatus", 1);
            MemberType type = chatRoomMember.getMemberType();

            // 游客身份，需先完善个人信息
            if (type == MemberType.GUEST && userStatus == 1) {
                // A guest's message is not sent: the dialog offers to complete the profile, and
                // false is returned to the input panel.
                warringDialog.show();
                return false;
            } else {
                // Receivers get the sender's member type value in the remote extension under
                // "type".
                ext.put("type", chatRoomMember.getMemberType().getValue());
                message.setRemoteExtension(ext);
            }
        }

        // The send timestamp is updated only in onSuccess, so a failed send does not start a new
        // wait.
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DemoCache.oldInterval=System.currentTimeMillis();
                Log.e("send messagesucess", "=========================");
            }

            @Override
            public void onFailed(int code) {
                // Code 13004 shows the muted-user toast; 13006 shows the all-muted toast and also
                // sets the mute hint; other codes show the code in a generic toast.
                if (code == 13004) {
                    Toast.makeText(DemoCache.getContext(), "用户被禁言", Toast.LENGTH_SHORT).show();
                } else if (code == 13006) {
                    Toast.makeText(DemoCache.getContext(), "全体禁言", Toast.LENGTH_SHORT).show();
                    if (inputPanel != null) {
                        inputPanel.setContentHint("全体禁言中");
                    }
                } else {
                    Toast.makeText(DemoCache.getContext(), "消息发送失败：code:" + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(DemoCache.getContext(), "消息发送失败！", Toast.LENGTH_SHORT).show();
            }
        });

        // Added to the list right away, before the send result arrives, and true is returned
        // whatever the later outcome.
        messageListPanel.onMsgSend(message);
        return true;
    }

    @Override
    public void onInputPanelExpand() {
        // Keeps the newest messages in view while the input panel is open.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press on messages is disabled while audio is being recorded.
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {

    }

    /**
     * Every result is forwarded to the input panel first, for its own actions. Request code 1
     * refreshes the vote that was just published; code 2 wraps the chosen option's result map,
     * voteId and msg in a GuessAttachment custom message and sends it through sendTP.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String msg="";
            String voteItemId="";
            String voteId="";
            if(requestCode==1){//聊天室里面进入到投票界面
                 voteId=data.getStringExtra("voteId");
                panel.reshView(voteId);
                ToolsUtils.showMsg(DemoCache.getContext(), "投票发布成功！");
            }else if(requestCode==2){//选择了投票中的选项，需要发起消息
                  msg = data.getStringExtra("msg");
                  voteId=data.getStringExtra("voteId");
                   voteItemId = data.getStringExtra("voteItemId");
                  SerializableMap serializableMap = (SerializableMap)data.getSerializableExtra("map");
                  // Expects a "map" extra; the vote screen returns its result map inside a
                  // SerializableMap.
                  Map<String,Object> mapResult=serializableMap.getMap();
                    VoteUpdateInfo info = new VoteUpdateInfo();
                    info.map=mapResult;
                    info.voteId=voteId;
                    info.msg=msg;

                GuessAttachment attachment = new GuessAttachment(info);
                IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(
                        roomId, attachment);
                sendTP(message,voteItemId, info);
                 }
        }
    }

    /**
     * Sends a vote message without the interval and guest checks of sendMessage; it always sets an
     * extension, which is empty when the member is not cached. On success it resets the send
     * timestamp and updates the vote panel as the own-account view.
     */
    private void sendTP(IMMessage msg,String voteItemId,VoteUpdateInfo vote) {
        ChatRoomMessage message = (ChatRoomMessage) msg;
        Map<String, Object> ext = new HashMap<>();

        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
            ext.put("type", chatRoomMember.getMemberType().getValue());
        }
        message.setRemoteExtension(ext);

        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DemoCache.oldInterval=System.currentTimeMillis();
               // Applies the sender's own vote result locally; other clients apply it when the
               // custom message reaches incomingChatRoomMsg.
               panel.reshView(vote.voteId, vote.map, true);
            }

            @Override
            public void onFailed(int code) {
                if (code == 13004) {
                    Toast.makeText(DemoCache.getContext(), "用户被禁言,不能参与投票！", Toast.LENGTH_SHORT).show();
                } else if (code == 13006) {
                    Toast.makeText(DemoCache.getContext(), "全体禁言,不能投票！", Toast.LENGTH_SHORT).show();
                    if (inputPanel != null) {
                        inputPanel.setContentHint("全体禁言中,不能参与投票！");
                    }
                } else {
                    Toast.makeText(DemoCache.getContext(), "消息发送失败：code:" + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(DemoCache.getContext(), "消息发送失败！", Toast.LENGTH_SHORT).show();
            }
        });

        // Shown in the list before the send result arrives, just like sendMessage.
        messageListPanel.onMsgSend(message);

    }


    /**
     * Fixed order: emoji, audio, image, then vote for creators and admins or a NoneAction for
     * other known members, three more NoneActions, and the screenshot action. A known member gets
     * 8 actions; a member missing from the cache gets 7, because the fourth slot is skipped.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new EmojiAction(this));
        actions.add(new AudioAction(this));
        actions.add(new ImageAction());
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
            MemberType type = chatRoomMember.getMemberType();
            if (type == MemberType.CREATOR
                    || type == MemberType.ADMIN
                    ) {
                actions.add(new TouPiaoAction(roomId));
            }else{
                actions.add(new NoneAction());
            }

        }

        actions.add(new NoneAction());
        actions.add(new NoneAction());
        actions.add(new NoneAction());
        actions.add(new CatImgAction(this));
        return actions;
    }

    @Override
    public void onClickView() {
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

        new Thread(new Runnable() {
            @Override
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


    /**
     * Main-side steps of the screenshot flow: 0 shows the lazily created loading view, and 1
     * dismisses it and then captures.
     */
    private Handler handlerJT=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    if(loadingView==null)
                        loadingView=new LoadingView(context);

                       loadingView.show();

                    break;
                case 1:
                    if(loadingView!=null)
                        loadingView.dismiss();
                    cut();
                    break;
                case -1:
                    if(loadingView!=null)
                        loadingView.dismiss();
                    break;
            }
        }
    };
    /**
     * Captures the activity, stops with a toast if there is no bitmap or the SD card path is
     * empty, and otherwise merges the capture with the R.drawable.ewm image.
     */
    private void cut(){

        Bitmap bitmapPM= ToolsUtils.takeScreenShot(getActivity());
        if(bitmapPM==null){
            ToolsUtils.showMsg(context, "无法获取屏幕信息！");
        }else{
            String sdPath=ToolsUtils.getSDCardPath();
            if("".equals(sdPath)){
                ToolsUtils.showMsg(context, "SD卡不存在，无法保存图片信息！");
            }else{
                // The merged image is saved as a timestamp-named JPEG in DCIM/Camera; the share
                // sheet opens only if the save succeeded.
                String SavePath=sdPath+"/DCIM/Camera";
                String fileName = System.currentTimeMillis()+".jpg";
                Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ewm);
                Bitmap bitmap2 = ToolsUtils.mergeBitmapHis(context,bitmapPM,logoBitmap);
                 boolean isOK= ToolsUtils.saveBitmapToFile(context, bitmap2, SavePath, fileName);
                 if(isOK){
                     showShare(context, SavePath+"/"+fileName, "", "下文");
                 }else{
                     ToolsUtils.showMsg(DemoCache.getContext(), "图片保存失败，无法完成分享！");
                 }
            }

        }

    }
    @Override
    public void onClickEmoji() {
    }

    @Override
    public void onClickAudio() {
    }

    /**
     * Configures a OnekeyShare sheet with the app name as title, the given text and URL, and the
     * saved image path; it is called here with an empty URL.
     */
    private void showShare(Context context, final String filePath, String url,
                          String content) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

         oks.setTitle(context.getString(R.string.app_name));

         oks.setTitleUrl(url);

         oks.setText(content);

        oks.setImagePath(filePath);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {


                // For QQ and QZone, the text, title and title URL are cleared and only the image
                // path is kept, so those two platforms share just the picture.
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

        oks.setUrl(url);

        oks.setComment("");

        oks.setSite(context.getString(R.string.app_name));

        oks.setSiteUrl(url);

        oks.show(context);

    }

    /**
     * Passes straight to messageListPanel, so it must be called after init has created the panel.
     */
    public void setMsgExtraDelegate(ChatRoomMsgListPanel.ExtraDelegate ls){
       messageListPanel.setExtraDelegate(ls);
    }

    /**
     * Sends through the input panel's own send path, which reaches sendMessage via the container;
     * inputPanel has to exist, so call it after init.
     */
    public void onTextMessageSendButtonPressed( final String text){
        inputPanel.onTextMessageSendButtonPressed(text);
    }

}
