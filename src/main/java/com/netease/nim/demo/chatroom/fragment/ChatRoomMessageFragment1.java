/*
 * Drives the chat-room message screen: init() registers a receiver for room messages, builds the
 * list and input panels, fetches room info for the announcement, speaking interval and mute hint,
 * then posts to an HTTP service for the room's end time and broadcast URL. Incoming custom
 * messages become vote refreshes on the VoteUpdate panel, and notifications adjust the host
 * activity's online count, rebuild the input panel or refetch room info. A background thread posts
 * the remaining room time once a second to a main-thread handler, while a second handler animates
 * the broadcast icon as play and pause intents go to MusicService. Outgoing messages pass through
 * sendMessage, which enforces the speaking interval and a guest check before sending. init() reads
 * the preferences and activity stored by onActivityCreated and the views inflated by onCreateView,
 * so it must run after both, and onDestroy undoes the observer registration, the thread and the
 * handler loops.
 */
package com.netease.nim.demo.chatroom.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.netease.nim.demo.NimApplication;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.chatroom.activity.GongGaoActivity;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.demo.chatroom.helper.VoteUpdate;
import com.netease.nim.demo.chatroom.module.ChatRoomMsgListPanel1;
import com.netease.nim.demo.main.MusicService;
import com.netease.nim.demo.session.action.AudioAction;
import com.netease.nim.demo.session.action.CatImgAction;
import com.netease.nim.demo.session.action.EmojiAction;
import com.netease.nim.demo.session.action.NoneAction;
import com.netease.nim.demo.session.action.TouPiaoAction;
import com.netease.nim.demo.session.extension.GuessAttachment;
import com.netease.nim.uikit.ConfigUitls;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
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

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the ModuleProxy for its Container, so the list and input panels call back here to
 * send, collapse or scroll; the other interfaces receive clicks from the emoji, audio and
 * screenshot actions and the two buttons of the profile dialog.
 */
public class ChatRoomMessageFragment1 extends TFragment implements CatImgAction.InterfaceJT, ModuleProxy, EmojiAction.ClickEmoji, AudioAction.ClickAudio, WarringDialog.WarringDialogInterface {
    private final boolean siShowNum = false;
    private String roomId;
    private VoteUpdate panel;
    protected AitManager aitManager;

    /**
     * Keys of the JSON envelope returned by the HTTP service: the "base" object carries "code" and
     * "msg", a code equal to "000" means success, and "params" carries the payload.
     */
    private final String CODE = "code";
    private final String SCUESS = "000";
    private final String MSG = "msg";
    private final String BASE = "base";
    private final String PARAMS = "params";
    private EmoticonPickerView emoticon_picker_view;
    private WarringDialog.WarringDialogInterface dialogInterface;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private TextView llsss, txtContent, txtEnd;
    protected ChatRoomMsgListPanel1 messageListPanel;
    private FrameLayout message_activity_list_view_container;
    protected ChatRoomInputPanel1 inputPanel;
    private LoadingView loadingView;
    private Container container;
    public RelativeLayout rlGongGao;
    private ImageView img_close, imgBoard;
    private ComponentName component;
    /**
     * Broadcast stream URL taken from the room's radio field; it stays empty until getRoomEndTime
     * succeeds and is attached to every play and pause intent sent to MusicService.
     */
    private String bordercast = "";
    private Activity context;
    private View rootView;
    private RecyclerView messageListView;
    private RelativeLayout textMessageLayout;
    private TextView editTextMessage;
    private InputMethodManager imm;
    private WarringDialog warringDialog;
    /**
     * Minimum gap in seconds between sends, read from the room extension key "interval"; while it
     * is 0 the check in sendMessage never rejects, because the elapsed time is compared with
     * interval * 1000.
     */
    private long interval;
    private MineChatRoomInfo mineChatRoomInfo;
    /**
     * Room expiry in epoch milliseconds, copied from validityDate; ThreadShow subtracts the
     * current time from it on each tick.
     */
    private long endTime;
    /**
     * At most one countdown thread is kept here; a new one interrupts the previous, and onDestroy
     * interrupts the last.
     */
    private Thread showThread;
    /**
     * 1000 * 60 * 5 = 300,000 ms, so the end notice appears only in the last five minutes.
     */
    private final long timeShow = 1000 * 60 * 5;

    /**
     * Runs on the main thread and receives only what == 1 ticks from ThreadShow, whose obj is the
     * remaining time in milliseconds boxed as a Long.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    long time = (long) msg.obj;
                    // Zero or negative remaining time closes the hosting activity; the thread
                    // stops after posting that tick.
                    if (time <= 0) {
                        //结束
                        context.finish();
                        ToolsUtils.showLog("聊天室到期", "解散聊天室");
                    } else {
                        if (time <= timeShow) {
                            // The remaining milliseconds are formatted as a Date with the "mm:ss"
                            // pattern; time is at most 300,000 ms in this branch, so minutes and
                            // seconds are enough, e.g. 150,000 ms is shown as 02:30.
                            txtEnd.setText("临时群将于" + DateTimeUtil.getDateTime(new Date(time), "mm:ss") + "结束");
                            txtEnd.setVisibility(View.VISIBLE);
                        } else {
                            //隐藏
                            txtEnd.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 接收聊天室消息
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        // Each batch is handled message by message for votes and notifications, then handed whole
        // to the list panel.
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            // An empty or null batch returns before reaching the list panel.
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (ChatRoomMessage msg : messages) {
                ToolsUtils.showLog("消息类型", ":" + msg.getMsgType());
                if (msg.getMsgType() == MsgTypeEnum.custom) {
                    // Every custom message in this room is read as a vote update, so the cast
                    // expects each custom attachment to be a GuessAttachment.
                    GuessAttachment attachment = (GuessAttachment) msg.getAttachment();
                    if (attachment != null) {
                        VoteUpdateInfo info = attachment.info;
                        if (info != null) {
                            String voteId = info.voteId;
                            Map<String, Object> mapResult = info.map;
                            // A missing result map is replaced with an empty one so reshView
                            // always gets a map.
                            mapResult = mapResult == null ? new HashMap<String, Object>() : mapResult;
                            // The last reshView argument tells the panel whether the current
                            // account sent this vote message.
                            if (msg.getFromAccount().equals(DemoCache.getAccount())) {
                                panel.reshView(voteId, mapResult, true);
                            } else {
                                panel.reshView(voteId, mapResult, false);
                            }
                        }
                    }
                } else if (msg.getMsgType() == MsgTypeEnum.notification) {
                    ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) msg.getAttachment();
                    // A notification's attachment is cast to the chat-room notification type
                    // before its type is checked.
                    if (attachment.getType() == NotificationType.ChatRoomMemberIn) {
                        //成员进入，计数器+1
                        ChatRoomActivity.activity.onlineUserNum++;
                    } else if (attachment.getType() == NotificationType.ChatRoomMemberExit) {
                        //成员退出，计数器-1
                        ChatRoomActivity.activity.onlineUserNum--;
                    } else if (attachment.getType() == NotificationType.ChatRoomManagerRemove || attachment.getType() == NotificationType.ChatRoomManagerAdd) {
                        new StringBuilder();
                        // When the manager list changes, the input panel is rebuilt only if the
                        // current account is a target, so getActionList re-reads the cached member
                        // type and adds or drops the vote action.
                        List<String> accounts = attachment.getTargets();
                        boolean needResh = false;
                        for (int i = 0; i < accounts.size(); i++) {
                            if (DemoCache.getAccount().equals(accounts.get(i))) {
                                needResh = true;
                                break;
                            }
                        }
                        if (needResh) {
                            inputPanel = new ChatRoomInputPanel1(container, rootView, getActionList(), true);
                        }
                    }
                    // Any room info change triggers a fresh fetch, so the announcement, the
                    // message switch, the vote and the speaking interval follow the server.
                    if (attachment != null && attachment.getType() == NotificationType.ChatRoomInfoUpdated) {
                        //聊天室数据更新
                        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
                            public void onSuccess(ChatRoomInfo roomInfo) {
                                Map<String, Object> map = roomInfo.getExtension();
                                setGG_TextContent(StringUtils.removeAnyTypeStr(roomInfo.getAnnouncement()));
                                if (map != null) {
                                    if (map.containsKey("updateType")) {
                                        // Only updateType 1, which shows the host activity's txtYd
                                        // view, and 3, which refreshes one vote by id, are acted
                                        // on; other values fall through to the interval and hint
                                        // updates.
                                        int updateType = (int) map.get("updateType");
                                        if (updateType == 1) {
                                            //消息开关
                                            if (ChatRoomActivity.activity != null && ChatRoomActivity.activity.txtYd != null)
                                                ChatRoomActivity.activity.txtYd.setVisibility(View.VISIBLE);
                                        } else if (updateType == 3) {
                                            //更新投票
                                            String voteId = (String) map.get("voteId");
                                            if (panel != null)
                                                panel.reshView(voteId);
                                        }
                                    }
                                    if (map.containsKey("interval")) {
                                        interval = (int) map.get("interval");
                                    }
                                }
                                // Re-applies the input hint, since the update may have muted or
                                // unmuted the whole room.
                                chageTxt(roomInfo);
                            }

                            public void onFailed(int code) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
                            }

                            public void onException(Throwable exception) {
                                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
                            }
                        });
                    }
                }
            }

            // The list panel receives the full batch, including the custom and notification
            // messages handled above.
            messageListPanel.onIncomingMessage(messages);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the views are looked up later in findViews, called from init.
        rootView = inflater.inflate(R.layout.chat_room_message_fragment1, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is kept in context for toasts, preferences, the loading view and finishing
        // the screen when the room expires.
        context = getActivity();
        // These preferences supply UID, token and userStatus to the HTTP requests and to the guest
        // check in sendMessage.
        sharedPreferences = context.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        dialogInterface = this;
        // The dialog reports its two buttons back through dialogDiss and dialogOK on this
        // fragment.
        warringDialog = new WarringDialog(getActivity(), "完善个人信息后才能发言，是否马上完善？", dialogInterface);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();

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

    /**
     * Returns true when the back press was consumed by this fragment.
     */
    public boolean onBackPressed() {
        // A collapsing input panel consumes the back press by returning true; otherwise the list
        // panel decides.
        if (inputPanel != null && inputPanel.collapse(true)) {
            return true;
        }
        return messageListPanel != null && messageListPanel.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the message observer so no callback reaches this fragment's views after
        // destruction.
        registerObservers(false);
        if (showThread != null) {
            // Interrupting the countdown thread ends its loop; removing pending messages drops
            // queued ticks and breaks the imgHandler loop, which otherwise reposts itself every
            // 200 ms.
            showThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        imgHandler.removeCallbacksAndMessages(null);

        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
        if (aitManager != null) {
            aitManager.reset();
        }
        // Always sends a pause intent carrying the current stream URL, so playback stops when the
        // chat screen goes away.
        Intent intent = new Intent(getActivity(), MusicService.class);
        intent.setAction("com.lss.music.PAUSE_ACTION");
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("url", bordercast);
        intent.setComponent(component);
        getActivity().startService(intent);
    }

    /**
     * Collapses the input panel when the user leaves the room view; collapse(false) here versus
     * collapse(true) in onBackPressed.
     */
    public void onLeave() {
        if (inputPanel != null) {
            inputPanel.collapse(false);
        }
    }

    /**
     * Entry point called by the host after the view exists: it stores the room id and vote panel
     * read by the observer, then registers, builds the views and fetches room info asynchronously.
     */
    public void init(String roomId, VoteUpdate panel) {
        this.roomId = roomId;
        this.panel = panel;
        registerObservers(true);
        findViews();
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
            public void onSuccess(ChatRoomInfo roomInfo) {
                Map<String, Object> map = roomInfo.getExtension();
                // The announcement text is cleaned before display; setGG_TextContent cleans it
                // once more.
                setGG_TextContent(StringUtils.removeAnyTypeStr(roomInfo.getAnnouncement()));
                if (map != null) {
                    // Only the interval is read on first load; updateType is handled only for
                    // update notifications.
                    if (map.containsKey("interval")) {
                        interval = (int) map.get("interval");
                    }
                }
                // Sets the input hint from the room's mute state once the fetch succeeds.
                chageTxt(roomInfo);
            }

            public void onFailed(int code) {
                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
            }

            public void onException(Throwable exception) {
                ToolsUtils.showMsg(DemoCache.getContext(), "聊天室公告信息获取失败！");
            }
        });
    }

    /**
     * Shows the announcement and replaces each URLSpan in the displayed text with MyURLSpan at the
     * same range, so a tapped link opens WebNewsActivity.
     */
    private void setGG_TextContent(String gg_conteent) {
        txtContent.setText(StringUtils.removeAnyTypeStr(gg_conteent));
        CharSequence text = txtContent.getText();
        // Plain, non-Spannable text holds no link spans and is left as set.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span on the copy, including the URLSpans, before the
            // replacements are attached.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // The start and end of each span are read from the original spannable, since the
                // copy has just been cleared.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            txtContent.setText(style);
        }
    }

    /**
     * Looks up views, wires click handlers, creates or reloads the panels and then requests the
     * room's end time; getRoomEndTime comes last because its callback writes to imgBoard and
     * txtEnd.
     */
    private void findViews() {
        emoticon_picker_view = (EmoticonPickerView) findView(R.id.emoticon_picker_view);
        messageListView = (RecyclerView) findView(R.id.messageListView);
        textMessageLayout = (RelativeLayout) findView(R.id.textMessageLayout);
        editTextMessage = (TextView) findView(R.id.editTextMessage);
        // Clears focus on the message field.
        editTextMessage.clearFocus();
        message_activity_list_view_container = (FrameLayout) findView(R.id.message_activity_list_view_container);
        rlGongGao = (RelativeLayout) findView(R.id.rl_gonggao);
        llsss = (TextView) findView(R.id.llsss);
        img_close = (ImageView) findView(R.id.img_close);
        txtContent = (TextView) findView(R.id.txt_context);
        // Marks web addresses in the announcement view as links.
        Linkify.addLinks(txtContent, Linkify.WEB_URLS);
        txtEnd = (TextView) findView(R.id.txt_end_show);
        txtEnd.setTypeface(ConfigUitls.typeface);
        txtContent.setTypeface(ConfigUitls.typeface);
        // The end notice stays hidden until the countdown handler reaches the last five minutes.
        txtEnd.setVisibility(View.GONE);

        // The announcement bar starts hidden; tapping it opens GongGaoActivity for this room and
        // the close icon hides it again.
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
        // The same component is set on every MusicService intent, including the pause sent from
        // onDestroy.
        component = new ComponentName(getActivity(), MusicService.class);

        imgBoard = (ImageView) rootView.findViewById(R.id.img_board);
        // Toggles broadcast playback: state 2 sends PLAY and starts the icon animation, any other
        // state sends PAUSE and stops it.
        imgBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until Vitamio reports it is initialized.
                if (Vitamio.isInitialized(getActivity())) {
                    if (imgHandlePosition == 2) {
                        Intent intent = new Intent(getActivity(), MusicService.class);
                        intent.setAction("com.lss.music.PLAY_ACTION");
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra("url", bordercast);
                        intent.setComponent(component);
                        getActivity().startService(intent);

                        //开始转动
                        imgHandlePosition = 1;
                        Message imgMsg = imgHandler.obtainMessage();
                        imgMsg.what = 1;
                        // Resetting to 0 makes the first tick advance the frame to 1.
                        imagePosition = 0;
                        imgHandler.sendMessage(imgMsg);
                        Log.e("onClick", "===============");
                    } else {
                        // The new state is set before the stop message is sent, so a tick already
                        // queued also reposts with what 2 and shows the static icon.
                        imgHandlePosition = 2;
                        //pause
                        Intent intent = new Intent(getActivity(), MusicService.class);
                        intent.setAction("com.lss.music.PAUSE_ACTION");
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra("url", bordercast);
                        intent.setComponent(component);
                        getActivity().startService(intent);
                        //停止转动
                        Message imgMsg = imgHandler.obtainMessage();
                        imgMsg.what = 2;
                        imgHandler.sendMessage(imgMsg);
                    }
                }
            }
        });
        // A new Container is built on every init, while existing panels are reloaded with it
        // instead of recreated.
        container = new Container(getActivity(), roomId, SessionTypeEnum.ChatRoom, this);
        if (messageListPanel == null) {
            messageListPanel = new ChatRoomMsgListPanel1(container, rootView);
        } else {
            messageListPanel.reload(container);
        }
        if (inputPanel == null) {
            // The true argument passed here is also passed when the panel is rebuilt after a
            // manager change.
            inputPanel = new ChatRoomInputPanel1(container, rootView, getActionList(), true);
        } else {
            inputPanel.reload(container, null);
        }
        // The @-mention manager is created once and hooked to the input panel in both directions,
        // feeding its text changes in and receiving change events back.
        if (NimUIKitImpl.getOptions().aitEnable) {
            if (aitManager == null) {
                aitManager = new AitManager(getContext(), null, true);
            }
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
        // Requested after the views exist, because the response updates the broadcast icon and the
        // end notice.
        getRoomEndTime();
    }

    /**
     * Current animation frame, cycling 1, 2, 3; 0 is only a reset value before the first tick.
     */
    private int imagePosition = 1;
    /**
     * Playback state that doubles as the what value reposted by imgHandler: 1 keeps the animation
     * loop running, 2 makes the next tick show the static icon and stop.
     */
    private int imgHandlePosition = 1;
    @SuppressLint("HandlerLeak")
    private Handler imgHandler = new Handler() {
        // A what == 1 tick advances the frame and schedules the next tick 200 ms later; any other
        // value shows the static icon and ends the loop.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // 执行动画
                imagePosition++;
                Log.e("hanlder hand", "====================" + imagePosition);
                // Wraps the frame: from 3 the increment gives 4, which becomes 1.
                if (imagePosition > 3) {
                    imagePosition = 1;
                }

                switch (imagePosition) {
                    case 1:
                        imgBoard.setImageResource(R.drawable.icon_boardcast1);
                        break;
                    case 2:
                        imgBoard.setImageResource(R.drawable.icon_boardcast2);
                        break;
                    case 3:
                        imgBoard.setImageResource(R.drawable.icon_boardcast3);
                        break;
                    default:
                        imgBoard.setImageResource(R.drawable.icon_boardcast1);
                        break;
                }

                Message imgMsg = imgHandler.obtainMessage();
                // The next tick's what comes from imgHandlePosition, so once a click sets it to 2
                // the loop ends on its next run.
                imgMsg.what = imgHandlePosition;
                imgHandler.sendMessageDelayed(imgMsg, 200);
            } else {
                imgBoard.setImageResource(R.drawable.icon_boardcast0);
            }
        }
    };

    /**
     * Posts the JSON form of HttpTo, with uid and token in base and the room id in params, and
     * from the reply sets the broadcast icon, the expiry time and the countdown.
     */
    private void getRoomEndTime() {
        RequestParams params = new RequestParams("https://api.example/app/user/10014?ver=1.1");
        BaseTo base = new BaseTo(context);
        HttpTo to = new HttpTo();
        // Missing UID or token entries are sent as empty strings.
        base.uid = sharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(sharedPreferences.getString("token", ""));
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求获取聊天室解散信息参数", ">>" + roomId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("请求获取聊天室解散信息返回", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                // Reads base.code; only "000" proceeds, other codes show base.msg.
                JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                String status = jsonStatus.getString(CODE);
                if (SCUESS.equals(status)) {
                    JSONObject jsonObject = jsonObjec.getJSONObject(PARAMS);
                    // The room is parsed from the string value of params.chatRoom; a null result
                    // skips every update below.
                    mineChatRoomInfo = JSONObject.parseObject(jsonObject.getString("chatRoom"),
                            MineChatRoomInfo.class);
                    if (mineChatRoomInfo != null) {
                        bordercast = mineChatRoomInfo.radio;
                        // No broadcast URL hides the icon; otherwise the icon shows in state 2, so
                        // the next click sends PLAY.
                        if (StringUtils.isNullOrEmpty(bordercast)) {
                            //隐藏
                            imgBoard.setVisibility(View.GONE);
                        } else {
                            imgBoard.setVisibility(View.VISIBLE);
                            //开始转动
                            imgHandlePosition = 2;
                            // A tick is scheduled only when this URL equals
                            // NimApplication.MUSIC_URL; that tick paints a frame, then reposts
                            // with what 2, which shows the static icon.
                            if (bordercast.equals(NimApplication.MUSIC_URL)) {
                                Message imgMsg = imgHandler.obtainMessage();
                                imgMsg.what = 1;
                                imagePosition = 0;
                                imgHandler.sendMessageDelayed(imgMsg, 200);
                            }
                        }
                        endTime = mineChatRoomInfo.validityDate;
                        ToolsUtils.showLog("聊天室解散时间", ">>" + DateTimeUtil.getDateTime(new Date(endTime),
                                "yyyy-MM-dd HH:mm:ss"));
                        // Status 1 keeps the room open, and any other status shows an expiry toast
                        // and finishes the activity; only rooms of type 1 get the countdown,
                        // others keep the end notice hidden.
                        if (mineChatRoomInfo.status == 1) {
                            if (mineChatRoomInfo.type==1){
                                if (showThread != null) {
                                    // Interrupts any earlier countdown so only one thread posts
                                    // ticks.
                                    showThread.interrupt();
                                }
                                showThread = new Thread(new ThreadShow());
                                showThread.start();
                            }else {
                                txtEnd.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(context, "聊天室已到期！", Toast.LENGTH_SHORT).show();
                            context.finish();
                        }
                    }
                } else {
                    // A non-success code shows the server's message; network errors, cancellation
                    // and completion do nothing.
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
     * Runs off the main thread and sends each remaining-time value through handler so the UI is
     * updated on the main thread.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // The countdown posts once per second until the thread is interrupted or the room has
            // expired.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The first tick is posted one second after start, then once per second.
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    // Worked example: endTime 10:00:00 and now 09:57:30 give t = 150,000 ms, which
                    // the handler shows as 02:30.
                    long t = endTime - System.currentTimeMillis();
                    message.obj = t;
                    handler.sendMessage(message);
                    // Stops after posting the first non-positive value, so the handler finishes
                    // the activity once.
                    if (t <= 0) {
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    // Other exceptions are printed and the loop goes on to its next tick.
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }

    /**
     * true subscribes and false unsubscribes the same observer instance, so register and
     * unregister must pass incomingChatRoomMsg each time.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
    }

    /**
     * Sets the input hint from the room's mute flag; nothing happens while the input panel is
     * null.
     */
    private void chageTxt(ChatRoomInfo chatRoomInfo) {
        if (chatRoomInfo.isMute()) {
            if (inputPanel != null) {
                inputPanel.setContentHint("全体禁言中");
            }
        } else {
            if (inputPanel != null) {
                inputPanel.setContentHint("有话要讲，在这里讲");
            }
        }
    }

    /**
     * Sends a vote result as a custom room message without the interval and guest checks of
     * sendMessage; a success still updates DemoCache.oldInterval, so the vote starts a new
     * speaking interval.
     */
    private void sendTP(IMMessage msg, final String voteItemId, final VoteUpdateInfo vote) {
        ChatRoomMessage message = (ChatRoomMessage) msg;
        Map<String, Object> ext = new HashMap<>();
        // The member type is added only when the member is cached, as in sendMessage.
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
            ext.put("type", chatRoomMember.getMemberType().getValue());
        }
        // The extension is set even when empty, unlike sendMessage, which leaves it unset for
        // members not in the cache.
        message.setRemoteExtension(ext);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                DemoCache.oldInterval = System.currentTimeMillis();
                // On success the vote panel is refreshed from the sent VoteUpdateInfo and marked
                // as the current account's own vote.
                panel.reshView(vote.voteId, vote.map, true);
            }

            @Override
            public void onFailed(int code) {
                // Code 13004 gives a muted-user toast and 13006 a room-mute toast plus a changed
                // input hint; any other code is shown by number.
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
        // The message is added to the list at once, before the send callback arrives.
        messageListPanel.onMsgSend(message);
    }

    /**
     * Posts the chosen vote item to the HTTP service and reports the result with a toast; it does
     * not send a room message.
     */
    private void tp(String voteItemId, String voteId) {
        RequestParams params = new RequestParams("https://api.example/app/user/10005");
        BaseTo base = new BaseTo(context);
        HttpTo to = new HttpTo();
        base.uid = sharedPreferences.getString("UID", "");
        // This token is sent as stored, while getRoomEndTime cleans its token first.
        base.token = sharedPreferences.getString("token", "");
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("voteId", voteId);
        map.put("voteItemId", voteItemId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        ToolsUtils.showLog("请求参与投票参数", ">>" + voteId + ":" + voteItemId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("参与投票返回", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                String status = jsonStatus.getString(CODE);
                if (SCUESS.equals(status)) {
                    ToolsUtils.showMsg(context, "投票成功！");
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

    @Override
    public void dialogDiss() {
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    @Override
    public void dialogOK() {
        startActivity(new Intent(context, OtherBindActivity.class).putExtra("type", 3));
        if (warringDialog != null) {
            warringDialog.dismiss();
        }
    }

    @Override
    public boolean sendMessage(IMMessage msg) {
        // Worked example: interval 10 and the last successful send 4 s ago give 4,000 < 10,000, so
        // the send is refused with a toast.
        long time = System.currentTimeMillis() - DemoCache.oldInterval;
        ToolsUtils.showLog("发言时间：", System.currentTimeMillis() + ":" + DemoCache.oldInterval + ":" + time);
        if (time < interval * 1000) {
            ToolsUtils.showMsg(DemoCache.getContext(), "聊天室设置发言间隔为" + interval + "秒!");
            return false;
        }
        ChatRoomMessage message = (ChatRoomMessage) msg;
        Map<String, Object> ext = new HashMap<>();
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
            // A missing userStatus counts as 1, so a guest without that entry also gets the
            // profile dialog instead of sending.
            int userStatus = sharedPreferences.getInt("userStatus", 1);
            if (chatRoomMember.getMemberType() == MemberType.GUEST && userStatus == 1) {
                warringDialog.show();
                return false;
            }
            // The member type goes into the remote extension only when the member is cached with a
            // type; otherwise the message goes without an extension.
            ext.put("type", chatRoomMember.getMemberType().getValue());
            message.setRemoteExtension(ext);
        }
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Only a successful send restarts the interval; DemoCache.oldInterval is static,
                // so the gap is shared with sendTP and every other room using it.
                DemoCache.oldInterval = System.currentTimeMillis();
            }

            @Override
            public void onFailed(int code) {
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
        // The list shows the message right away, and the @-mention state is cleared for the next
        // message.
        messageListPanel.onMsgSend(message);
        if (aitManager != null) {
            aitManager.reset();
        }
        return true;
    }

    @Override
    public void onInputPanelExpand() {
        // Keeps the newest messages visible when the input panel opens.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are turned off while audio is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the @-mention manager and the input panel, whatever the request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }
        inputPanel.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns from publishing a vote and request 2 from casting one.
        if (resultCode == Activity.RESULT_OK) {
            // Both branches read the extras of data and so depend on the called activity supplying
            // them with RESULT_OK.
            if (requestCode == 1) {
                String voteId = data.getStringExtra("voteId");
                panel.reshView(voteId);
                ToolsUtils.showMsg(DemoCache.getContext(), "投票发布成功！");
            } else if (requestCode == 2) {
                String msg = data.getStringExtra("msg");
                String voteId = data.getStringExtra("voteId");
                String voteItemId = data.getStringExtra("voteItemId");
                SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("map");
                // The vote results are carried in SerializableMap so the map can pass through the
                // Intent.
                Map<String, Object> mapResult = serializableMap.getMap();
                VoteUpdateInfo info = new VoteUpdateInfo();
                info.map = mapResult;
                info.voteId = voteId;
                info.msg = msg;
                GuessAttachment attachment = new GuessAttachment(info);
                // The vote is wrapped in a GuessAttachment, the same type the incoming observer
                // reads back from custom messages.
                IMMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, attachment);
                sendTP(message, voteItemId, info);
            }
        }
    }

    /**
     * Builds the input panel's action list: emoji, audio and image, then the vote action for
     * CREATOR or ADMIN members or a NoneAction for other cached members, then three NoneActions
     * and the screenshot action. A member missing from the cache adds nothing in that position, so
     * the list has 7 entries instead of 8.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new EmojiAction(this));
        actions.add(new AudioAction(this));
        actions.add(new ImageAction());
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
            if (chatRoomMember.getMemberType() == MemberType.CREATOR || chatRoomMember.getMemberType() == MemberType.ADMIN) {
                actions.add(new TouPiaoAction(roomId));
            } else {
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
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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
     * what 0 creates the loading view on first use and shows it, what 1 dismisses it and calls
     * cut(), and what -1 only dismisses it.
     */
    private Handler handlerJT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    break;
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
                    cut();
                    break;
            }
        }
    };

    /**
     * Takes a screenshot, merges it with the R.drawable.ewm image through ToolsUtils, saves it as
     * the current time in milliseconds plus ".jpg" under DCIM/Camera on the storage path, and
     * opens the share sheet for that file.
     */
    private void cut() {
        Bitmap bitmapPM = ToolsUtils.takeScreenShot(getActivity());
        if (bitmapPM == null) {
            ToolsUtils.showMsg(context, "无法获取屏幕信息！");
        } else {
            String sdPath = ToolsUtils.getSDCardPath();
            // An empty path from getSDCardPath stops with a toast and saves nothing.
            if ("".equals(sdPath)) {
                ToolsUtils.showMsg(context, "SD卡不存在，无法保存图片信息！");
            } else {
                String SavePath = sdPath + "/DCIM/Camera";
                String fileName = System.currentTimeMillis() + ".jpg";
                Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ewm);
                Bitmap bitmap2 = ToolsUtils.mergeBitmapHis(context, bitmapPM, logoBitmap);
                boolean isOK = ToolsUtils.saveBitmapToFile(context, bitmap2, SavePath, fileName);
                if (isOK) {
                    // Sharing starts only when the save reports success, so the share always gets
                    // a file written by this call.
                    showShare(context, SavePath + "/" + fileName, "", "下文");
                } else {
                    ToolsUtils.showMsg(DemoCache.getContext(), "图片保存失败，无法完成分享！");
                }
            }
        }
    }

    @Override
    public void onClickEmoji() {
        // Shows or hides the emoji layout in the input panel.
        inputPanel.toggleEmojiLayout();
    }

    @Override
    public void onClickAudio() {
        // The panel switches to audio first, then asks for RECORD_AUDIO with request code 111 if
        // it is not granted.
        inputPanel.switchToAudioLayout();
        if (ContextCompat.checkSelfPermission(container.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(container.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 111);
        }
    }

    /**
     * Opens the OnekeyShare sheet with the saved image; for QQ and QZone the text, title and title
     * URL are cleared so only the image is shared.
     */
    private void showShare(Context context, final String filePath, String url, String content) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setTitleUrl(url);
        oks.setText(content);
        // imagePath是图片的本地路径
        oks.setImagePath(filePath);//确保SDcard下面存在此张图片
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //判断不同平台，设置分享的类型，文件路径等
                if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(filePath);//注，这个路径一定要存在
                }
                if (platform.getName().equalsIgnoreCase(QZone.NAME)) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(filePath);//注，这个路径一定要存在
                }
            }
        });

        // cut() passes an empty url, so the title, site and link URLs are all empty for that
        // share.
        oks.setUrl(url);

        oks.setComment("");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Type 0 applies the color_select_zt palette with white text and the ic_close icon; any other
     * value restores the default colors and background; both panels are switched to match, so
     * findViews must have run first.
     */
    public void setBg(int type) {
        if (type == 0) {
            messageListView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            emoticon_picker_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            textMessageLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            message_activity_list_view_container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            rlGongGao.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_select_zt2));
            llsss.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            txtContent.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            img_close.setImageResource(R.drawable.ic_close);
            inputPanel.setBg(true);
            messageListPanel.setBg(true);
        } else {
            messageListView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_message_default_bg));
            emoticon_picker_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_message_default_bg));
            textMessageLayout.setBackgroundResource(R.drawable.nim_message_view_bottom);
            message_activity_list_view_container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_message_default_bg));
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_message_default_bg));
            rlGongGao.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            llsss.setTextColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            txtContent.setTextColor(ContextCompat.getColor(getContext(), R.color.color_select_zt));
            img_close.setImageResource(R.drawable.x);
            inputPanel.setBg(false);
            messageListPanel.setBg(false);
        }
    }

    /**
     * Replaces the default link action in the announcement: a tap sends the URL inside a
     * NewsPopItem to WebNewsActivity with type 1.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            NewsPopItem pop = new NewsPopItem();
            pop.url = url;
            Intent in = new Intent(context, WebNewsActivity.class);
            in.putExtra("obj", pop);
            in.putExtra("type", 1);
            startActivity(in);
        }
    }
}
