/*
 * Hosts a team chat screen that also shows the team's current vote and an audio broadcast control.
 * Setup runs in a set order: onCreateView inflates the layout and wires the vote and broadcast
 * views, then onActivityCreated reads the arguments, builds the chat panels and fetches vote
 * history and the broadcast address. The message observer, vote presenter callbacks and HTTP
 * callback all write the shared fields touPiaoInfo, bordercast and imgHandlePosition. The
 * broadcast icon is driven by imgHandler, which animates while imgHandlePosition is 1 and shows a
 * still icon otherwise. Sending messages passes through a profile-status check before reaching the
 * SDK.
 */
package com.netease.nim.demo.main.fragment.team;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.OtherBindActivity;
import com.netease.nim.demo.News.Adapter.TouPiaoViewAdapter;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.SerializableMap;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.TouPiaoItem;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.MyGridView;
import com.netease.nim.demo.News.View.Panel;
import com.netease.nim.demo.News.View.WarringDialog;
import com.netease.nim.demo.NimApplication;
import com.netease.nim.demo.main.MusicService;
import com.netease.nim.demo.main.activity.team.TeamVoteDeatil;
import com.netease.nim.demo.main.entity.MusicEntity;
import com.netease.nim.demo.main.helper.ActionsInit1;
import com.netease.nim.demo.main.presenter.MyTeamMessageVotePresenter;
import com.netease.nim.demo.main.view.MyTeamMessageVoteView;
import com.netease.nim.demo.session.extension.GuessAttachment;
import com.netease.nim.uikit.ConfigUitls;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel1;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx1;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as ModuleProxy for the chat panels, which call back here to send messages and collapse
 * input, and as MyTeamMessageVoteView for the vote presenter's results.
 */
public class MyMessageFragment extends TFragment implements ModuleProxy, MyTeamMessageVoteView {

    // 聊天对象
    protected String sessionId; // 可以是点对点, 也可以是群组id, 也可以是聊天室id
    // 会话类型
    protected SessionTypeEnum sessionType;
    // modules
    protected InputPanel1 inputPanel;
    protected MessageListPanelEx1 messageListPanel;

    // 群信息
    protected Team team;
    private SessionCustomization customization;
    protected static final String TAG = "MessageActivity";
    /**
     * Shown only when the loaded vote's endTime has passed; hidden at view creation and for open
     * votes.
     */
    public TextView txtKf;
    private View rootView;
    private ActionsInit1 aInit;
    //投票消息布局初始化
    private Panel panel;
    private TouPiaoInfo touPiaoInfo;
    private MyGridView gridView;
    private TouPiaoViewAdapter adapter;
    private MyTeamMessageVotePresenter myTMVPresenter;
    private String myVote;//投票
    private SharedPreferences sharedPreferences;
    private ImageView imgBoard;
    private WarringDialog warringDialog;

    /**
     * Built in parseIntent and set on every MusicService intent so each one targets that service
     * explicitly.
     */
    private ComponentName component;

    /**
     * Checks each incoming batch for team-update notifications that carry server-side extension
     * data, then hands the whole batch to the message list whatever it contains.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.DONUT)
                public void onEvent(List<IMMessage> messages) {
                    // An empty or null batch returns before the message list or receipts are
                    // touched.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    for (IMMessage message : messages) {
                        try {
                            // Messages without a notification attachment fail this cast or the
                            // getType call and fall into the empty catch, so plain chat messages
                            // skip to the next message.
                            NotificationAttachment msgAttachment = (NotificationAttachment) message.getAttachment();
                            if (msgAttachment.getType() == NotificationType.UpdateTeam) {
                                UpdateTeamAttachment upateAttach = (UpdateTeamAttachment) msgAttachment;
                                for (java.util.Map.Entry<TeamFieldEnum, Object> field : upateAttach.getUpdatedFields().entrySet()) {
                                    if (field.getKey() == TeamFieldEnum.Ext_Server) {//服务器
                                        JSONObject content = JSONObject.parseObject(field.getValue().toString());
                                        String updateType = content.getString("updateType");
                                        // updateType "5" carries a broadcast change and "3"
                                        // signals a vote change; any other type is ignored.
                                        if (updateType.equals("5")) {
                                            String broadcast = content.getString("broadcast");
                                            // An empty broadcast clears the address, tells
                                            // MusicService to pause, sends a what=2 message so the
                                            // handler shows the still icon, and hides the icon.
                                            if (broadcast == null || broadcast.equals("")) {
                                                bordercast = "";
                                                //停止播放
                                                imgHandlePosition = 2;
                                                Intent intent = new Intent(getActivity(), MusicService.class);
                                                intent.setAction("com.lss.music.PAUSE_ACTION");
                                                intent.setPackage(getActivity().getPackageName());
                                                intent.putExtra("url", bordercast);
                                                intent.setComponent(component);
                                                getActivity().startService(intent);
                                                android.os.Message imgMsg = imgHandler.obtainMessage();
                                                imgMsg.what = imgHandlePosition;
                                                imgHandler.sendMessage(imgMsg);
                                                imgBoard.setVisibility(View.GONE);
                                            } else {
                                                // A new address only updates the field and shows the
                                                // icon; playback waits until the user taps it.
                                                bordercast = broadcast;


                                                imgBoard.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // Vote changes are not applied from the payload; the
                                            // presenter reloads the vote history and answers
                                            // through getTeamVoteInfo.
                                            if (updateType.equals("3")) {
                                                myTMVPresenter.getVoteHis(getContext(), sessionId);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Runs after the loop for every non-empty batch, then read receipts are sent
                    // for what is now shown.
                    messageListPanel.onIncomingMessage(messages);
                    sendMsgReceipt();
                }
            };

    /**
     * Any receipt event just makes the message list refresh its receipt state; the receipt
     * contents are not read here.
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {
                    receiveReceipt();
                }
            };

    /**
     * Runs after onCreateView, so rootView already exists when parseIntent hands it to the panels.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseIntent must come first: it sets sessionId, which dataInit passes to both the vote
        // and broadcast requests.
        parseIntent();
        dataInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team, container, false);
        // Wires views before the fragment returns its root, so the vote and broadcast callbacks
        // never find null views.
        voteInit(rootView);
        return rootView;
    }

    /**
     * Prepares the profile-completion dialog used by sendMessage and starts the two network loads
     * for this session.
     */
    private void dataInit() {
        sharedPreferences = getActivity().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        // Confirming opens OtherBindActivity with type 3; either choice closes the dialog.
        warringDialog = new WarringDialog(getActivity(), "完善个人信息后才能发言，是否马上完善？", new WarringDialog.WarringDialogInterface() {
            @Override
            public void dialogDiss() {
                if (null != warringDialog) {
                    warringDialog.dismiss();
                }
            }

            @Override
            public void dialogOK() {
                startActivity(new Intent(getContext(), OtherBindActivity.class).putExtra("type", 3));
                if (null != warringDialog) {
                    warringDialog.dismiss();
                }
            }
        });
        // Reuses the presenter if one exists, so repeated calls do not create a second one.
        if (null == myTMVPresenter) {
            myTMVPresenter = new MyTeamMessageVotePresenter(this);
        }
        // Results arrive asynchronously through getTeamVoteInfo or showInfo.
        myTMVPresenter.getVoteHis(getContext(), sessionId);
        getDetail(sessionId);
    }

    /**
     * Clears the SDK's current chatting session while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    /**
     * Registers this session as the SDK's current chatting session again and points the hardware
     * volume keys at the voice-call stream.
     */
    @Override
    public void onResume() {
        super.onResume();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Unregisters the SDK observers so they no longer reach this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        registerObservers(false);
        // Drops pending animation frames, so the handler stops posting to imgBoard after teardown.
        imgHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Returns true if the input panel collapsed or the message list handled the key; false lets
     * the host activity handle back.
     */
    public boolean onBackPressed() {
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    public void refreshMessageList() {
        messageListPanel.refreshMessageList();
    }

    /**
     * Reads account, type, anchor and customization from the arguments; calling it before
     * setArguments fails on a null bundle.
     */
    private void parseIntent() {
        // Shared by every intent sent to MusicService from this fragment.
        component = new ComponentName(getActivity(), MusicService.class);
        sessionId = getArguments().getString("account");
        getContext().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");
        customization = (SessionCustomization) getArguments().getSerializable("customization");

        // All panels share this container, which carries the session and routes calls back to this
        // fragment as the module proxy.
        container = new Container(getActivity(), sessionId, sessionType, this);

        // On a repeat call the existing panels are reloaded with the new container instead of
        // being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx1(container, rootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        // The message list must exist first because getActionList calls setIsManager on it.
        if (inputPanel == null) {
            // getActionList runs as an argument here and assigns aInit, so aInit is non-null on
            // the next lines.
            inputPanel = new InputPanel1(container, rootView, getActionList());
            inputPanel.setCustomization(customization);
            aInit.setInputPanal(inputPanel);
        } else {
            inputPanel.reload(container, customization);
        }
        // Registers the observers; unregistering in onDestroy balances this call.
        registerObservers(true);

        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
        // Links the list to the input panel only after both exist.
        messageListPanel.setInputPanel(inputPanel);
        messageListPanel.setSessionId(sessionId);

    }

    //投票布局初始化
    private void voteInit(View inflater) {
        // Looks up views through the rootView field, not the parameter; onCreateView assigns
        // rootView before calling here.
        panel = (Panel) rootView.findViewById(R.id.topPanel);
        gridView = (MyGridView) rootView.findViewById(R.id.grid_view);
        txt_t = (TextView) rootView.findViewById(R.id.txt_t);
        txtKf = (TextView) rootView.findViewById(R.id.txt_kf);
        txtKf.setVisibility(View.GONE);
        txt_t.setTypeface(ConfigUitls.typeface);
        // A tap on any item opens the vote detail screen with request code 2, which
        // onActivityResult handles as a cast vote; taps do nothing while touPiaoInfo is null.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (touPiaoInfo != null) {
                    Intent mIntent = new Intent(getActivity(), TeamVoteDeatil.class);
                    mIntent.putExtra("teamId", sessionId);
                    startActivityForResult(mIntent, 2);
                }
            }
        });
        // Gives the adapter an initial value before any history loads: allNum 100 and one item,
        // since the loop runs only for i = 1.
        touPiaoInfo = new TouPiaoInfo();
        touPiaoInfo.allNum = 100;
        Random random = new Random();
        List<TouPiaoItem> list = new ArrayList<>();
        // Turnout is a random multiple of 10 from 0 to 90; for example, nextInt returning 4 gives
        // 40.
        for (int i = 1; i < 2; i++) {
            TouPiaoItem item = new TouPiaoItem();
            item.voteItemText = "选择" + i;
            int result = random.nextInt(10);
            item.voteItemTurnout = result * 10;
            list.add(item);
        }
        touPiaoInfo.items = list;
        adapter = new TouPiaoViewAdapter(getContext(), touPiaoInfo,false);
        gridView.setAdapter(adapter);
        // The panel stays closed and invisible until getTeamVoteInfo makes it visible.
        panel.setOpen(false, false);
        panel.setVisibility(View.INVISIBLE);


        // A tap toggles playback: state 2 means stopped and switches to play, any other value
        // switches to pause.
        imgBoard = (ImageView)rootView.findViewById(R.id.img_board);
        imgBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until Vitamio reports it has initialized for this activity.
                if (Vitamio.isInitialized(getActivity())) {
                    MusicEntity entity = new MusicEntity();

                    // Sends PLAY_ACTION to MusicService and posts the same URL and action on
                    // EventBus for other subscribers.
                    if (imgHandlePosition == 2){
                        Intent intent = new Intent(getActivity(), MusicService.class);
                        intent.setAction("com.lss.music.PLAY_ACTION");
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra("url", bordercast);
                        intent.setComponent(component);
                        getActivity().startService(intent);

                        entity.setUrl(bordercast);
                        entity.setAction("com.lss.music.PLAY_ACTION");
                        EventBus.getDefault().post(entity);

                        // State 1 keeps the handler looping; with imagePosition reset to 0, the
                        // first frame becomes icon 1.
                        imgHandlePosition = 1;
                        android.os.Message imgMsg = imgHandler.obtainMessage();
                        imgMsg.what = 1;

                        imagePosition = 0;

                        imgHandler.sendMessage(imgMsg);
                        Log.e("onClick","===============");
                    }else {
                        imgHandlePosition = 2;
                        Intent intent = new Intent(getActivity(), MusicService.class);
                        intent.setAction("com.lss.music.PAUSE_ACTION");
                        intent.setPackage(getActivity().getPackageName());
                        intent.putExtra("url", bordercast);
                        intent.setComponent(component);
                        getActivity().startService(intent);

                        entity.setUrl(bordercast);
                        entity.setAction("com.lss.music.PAUSE_ACTION");
                        EventBus.getDefault().post(entity);

                        android.os.Message imgMsg = imgHandler.obtainMessage();
                        imgMsg.what = 2;
                        imgHandler.sendMessage(imgMsg);
                    }

                }
            }
        });

    }

    /**
     * Stores the team used by sendMessage and onActivityResult to look up this user's member type.
     */
    public void setTeam(Team team) {
        this.team = team;
    }

    /** 0 夜间，1 日间 */
    public void setBg(int bg) {
        // 0 selects the night color and any other value the day color.
        rootView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), bg == 0 ? R.color.color_select_zt : R.color.my_color));
    }

    /**
     * Always allows sending here; left protected so a subclass can block messages, which
     * sendMessage reports with a toast.
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        return true;
    }

    /**
     * One flag registers or unregisters both observers, keeping the two calls in step.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
    }

    /**
     * Called by the panels; returns false and does not send when the message is blocked or the
     * profile check fails.
     */
    @Override
    public boolean sendMessage(IMMessage message) {
        // Tags the message with this user's member-type value so receivers can read it from the
        // remote extension; skipped if the team or member is unknown.
        if (team != null) {
            TeamMember selfTeamMember = TeamDataCache.getInstance().getTeamMember(team.getId(), DemoCache.getAccount());
            if (selfTeamMember != null) {
                Map<String, Object> ext = new HashMap<>();
                ext.put("type", selfTeamMember.getType().getValue());
                message.setRemoteExtension(ext);
            }
        }

        if (!isAllowSendMessage(message)) {
            Toast.makeText(getContext(), "您已被禁止发送消息！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A missing key reads as 1, so the dialog shows and the message is held back unless a
        // different status has been stored.
        int userStatus = sharedPreferences.getInt("userStatus", 1);
        if (userStatus == 1) {
            warringDialog.show();
            return false;
        }

        // Push content is set before sending; the false argument to sendMessage marks the message
        // as not a resend.
        appendPushConfig(message);

        // send message to server and save to db
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);

        return true;
    }

    /**
     * Leaves the push fields unchanged when no custom provider is registered.
     */
    private void appendPushConfig(IMMessage message) {
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        if (customConfig != null) {
            String content = customConfig.getPushContent(message);
            Map<String, Object> payload = customConfig.getPushPayload(message);
            message.setPushContent(content);
            message.setPushPayload(payload);
        }
    }

    /**
     * Keeps the latest messages in view when the input panel opens.
     */
    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    /**
     * Disables long-press on messages while the input panel is recording.
     */
    @Override
    public boolean isLongClickEnabled() {
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    /**
     * Only RESULT_OK results are processed; the input panel sees every one before the vote codes
     * are checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            inputPanel.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                // Code 1 follows a new vote; only the vote history reload uses the result, and
                // voteId is read but not used.
                if (requestCode == 1) {//添加投票
                    String voteId = data.getStringExtra("voteId");
                    myTMVPresenter.getVoteHis(getContext(), sessionId);
                    ToolsUtils.showMsg(DemoCache.getContext(), "投票发布成功！");

                } else if (requestCode == 2) {//投票
                    String msg = data.getStringExtra("msg");
                    String voteId = data.getStringExtra("voteId");
                    String voteItemId = data.getStringExtra("voteItemId");
                    SerializableMap serializableMap = (SerializableMap) data.getSerializableExtra("map");
                    Map<String, Object> mapResult = serializableMap.getMap();
                    VoteUpdateInfo info = new VoteUpdateInfo();
                    info.map = mapResult;
                    info.voteId = voteId;
                    info.msg = msg;
                    // Wraps the vote result in a custom message for this session, tagged with
                    // member type as in sendMessage.
                    GuessAttachment attachment = new GuessAttachment(info);
                    // 构建自定义消息
                    IMMessage message = MessageBuilder.createCustomMessage(container.account, container.sessionType, attachment);

                    if (team != null) {
                        TeamMember selfTeamMember = TeamDataCache.getInstance().getTeamMember(team.getId(), DemoCache.getAccount());
                        if (selfTeamMember != null) {
                            Map<String, Object> ext = new HashMap<>();
                            ext.put("type", selfTeamMember.getType().getValue());
                            message.setRemoteExtension(ext);
                        }
                    }
                    // The message appears in the list before the presenter submits the vote and
                    // message.
                    messageListPanel.onMsgSend(message);
                    myTMVPresenter.sendTP(getContext(), message, voteItemId, info);
                }
            }

        }
    }

    /**
     * Assigns aInit as a side effect, which parseIntent relies on right after building the input
     * panel.
     */
    protected List<BaseAction> getActionList() {
        aInit = new ActionsInit1(getContext());
        boolean isCouldVote = false;
        // Blocking local member lookup; only managers and owners get vote permission and the
        // manager flag on the list.
        final TeamMember teamMember = NIMClient.getService(TeamService.class).queryTeamMemberBlock(sessionId, NimUIKit.getAccount());
        if (teamMember != null && (teamMember.getType() == TeamMemberType.Manager || teamMember.getType() == TeamMemberType.Owner)) {
            isCouldVote = true;
            messageListPanel.setIsManager(true);
        }
        // Vote permission and session id decide which actions the team action list includes.
        return aInit.getTeamActionList(isCouldVote, sessionId);
    }

    /**
     * Sends read receipts through the list panel after incoming messages are shown.
     */
    private void sendMsgReceipt() {
        messageListPanel.sendReceipt();
    }

    /**
     * Public so receipt refreshes can also be triggered from outside the observer.
     */
    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    /**
     * Assigned in voteInit; shows the vote title.
     */
    private TextView txt_t;
    @Override
    public void showInfo(String info) {
        // Hides messages containing "投票不存在"; a null info still shows, as the text "null".
        if (info == null || !info.contains("投票不存在")) {
            Toast.makeText(getContext(), "" + info, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoadEnd() {
    }

    /**
     * A null vote leaves the screen unchanged; otherwise it replaces touPiaoInfo and rebuilds the
     * grid.
     */
    @Override
    public void getTeamVoteInfo(TouPiaoInfo vote) {
        if (vote != null) {
            touPiaoInfo = vote;
            List<TouPiaoItem> items = vote.items;
            if (items == null)
                items = new ArrayList<>();
            panel.setVisibility(View.VISIBLE);

            // Totals turnout across items and keeps it at least 1; for example, turnouts 0 and 0
            // give 1, while 3 and 5 give 8.
            int allNum = 0;
            for (TouPiaoItem item : items) {
                allNum += item.voteItemTurnout;
            }
            if (allNum <= 0)
                allNum = 1;
            vote.allNum = allNum;
            txt_t.setText(StringUtils.removeAnyTypeStr(vote.title));
            long nowTime = System.currentTimeMillis();
            // endTime is compared in milliseconds; once it has passed, the closed notice shows and
            // the adapter gets true.
            if (vote.endTime > nowTime) {
                txtKf.setVisibility(View.GONE);
                adapter = new TouPiaoViewAdapter(getActivity(), vote,false);
                gridView.setAdapter(adapter);
            } else {
                txtKf.setVisibility(View.VISIBLE);
                adapter = new TouPiaoViewAdapter(getActivity(), vote,true);
                gridView.setAdapter(adapter);
            }

            // The panel opens when no own vote is recorded, after removeAnyTypeStr normalizes the
            // value.
            if ("".equals(StringUtils.removeAnyTypeStr(touPiaoInfo.myVote))) {
                panel.setOpen(true, false);
            } else {
                panel.setOpen(false, false);
            }
            myVote = "";
        }
    }

    @Override
    public void sendVoteResultSucess() {

    }

    @Override
    public void onRoomMute() {

    }

    /**
     * Applies a vote result in place when it matches the shown vote; otherwise, or when nothing is
     * shown, reloads history.
     */
    @Override
    public void onVoteSuccessReuslt(String voteId, Map<String, Object> map, Boolean isMine) {
        //更新是否自己投票
        if (touPiaoInfo == null) {
            myTMVPresenter.getVoteHis(getContext(), sessionId);
        } else {
            // voteId must be non-null or equals throws.
            if (voteId.equals(touPiaoInfo.voteId)) {
                int num = 0;
                // Adds each map count to the matching item and recomputes the total; for example,
                // turnouts A=3 and B=5 with map {A:1} give A=4 and allNum 9.
                for (TouPiaoItem item : touPiaoInfo.items) {
                    if (map.containsKey(item.voteItemId)) {
                        // Map values must be Integers, or this cast throws.
                        int n = (int) map.get(item.voteItemId);
                        item.voteItemTurnout += n;
                        if (isMine) touPiaoInfo.myVote = item.voteItemId;
                    }
                    num += item.voteItemTurnout;
                }
                touPiaoInfo.allNum = num;
                ToolsUtils.showLog("", "");
                adapter.notifyDataSetChanged();
            } else {
                myTMVPresenter.getVoteHis(getContext(), sessionId);
            }
        }

    }


    /**
     * Keys and success code used to read the broadcast response: base.code equal to "000" means
     * success, and params.broadcast holds the address.
     */
    protected final String CODE = "code";
    protected final String SCUESS = "000";
    protected final String MSG = "msg";
    protected final String BASE = "base";
    protected final String PARAMS = "params";
    protected final String DATA = "data";
    /**
     * Created in parseIntent; onActivityResult reads its account and session type when building
     * vote messages.
     */
    private Container container;

    /**
     * Opened lazily in getDetail to read UID and token.
     */
    private SharedPreferences mSharedPreferences;

    //获取广播
    private String bordercast = "";
    /**
     * Posts a JSON body with base credentials and params.tid, then updates bordercast and the icon
     * from the reply.
     */
    private void getDetail(String tid) {
        RequestParams params = new RequestParams("https://test.sample-host.example/app/team/10002?ver=1.0");
        if (null == mSharedPreferences) {
            mSharedPreferences = getContext().getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        }
        // The cast means this fragment must be attached to an Activity when called.
        BaseTo base = new BaseTo((Activity) getContext());
        base.uid = mSharedPreferences.getString("UID", "");
        base.token = mSharedPreferences.getString("token", "");
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("tid", tid);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        // Empty error and cancel handlers leave bordercast and the icon as they were on failure.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("群广播", ">>" + result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                // A reply without a base object throws inside onSuccess; non-"000" codes are
                // ignored.
                String code = jsonObjec.getJSONObject(BASE).getString(CODE);
                if (SCUESS.equals(code)) {
                    JSONObject paramsObject = jsonObjec.getJSONObject(PARAMS);
                    bordercast = paramsObject.getString("broadcast");


                    // A non-empty address shows the icon and marks playback as stopped.
                    if (bordercast != null && !bordercast.equals("")){
                        imgBoard.setVisibility(View.VISIBLE);

                        imgHandlePosition = 2;

                        // When the address equals NimApplication.MUSIC_URL, animation frames start
                        // after 200 ms from imagePosition 0.
                        if (bordercast.equals(NimApplication.MUSIC_URL)){
                            android.os.Message imgMsg = imgHandler.obtainMessage();
                            imgMsg.what = 1;
                            imagePosition = 0;
                            imgHandler.sendMessageDelayed(imgMsg,200);
                        }

                    }else {
                        // Hides the icon when the address is missing or empty.
                        imgBoard.setVisibility(View.GONE);
                    }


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
     * Animation frame counter; the handler increments it before drawing, so 0 makes the next frame
     * icon 1.
     */
    private int imagePosition = 1;
    /**
     * 1 keeps the animation looping and 2 marks it stopped; the click handler reads it to choose
     * play or pause.
     */
    private int imgHandlePosition = 1;
    /**
     * Runs on the thread that created the fragment; what=1 draws the next frame, and any other
     * value shows icon 0 and ends the loop.
     */
    private Handler imgHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1){
                imagePosition++;
                Log.e("hanlder hand","===================="+imagePosition);
                // Wraps the counter so frames cycle 1, 2, 3, 1; for example, a counter at 3
                // increments to 4 and resets to 1.
                if (imagePosition > 3)imagePosition = 1;
                switch (imagePosition){
                    case 1:
                        imgBoard.setImageResource(R.drawable.icon_boardcast1);
                        break;
                    case 2:
                        imgBoard.setImageResource(R.drawable.icon_boardcast2);
                        break;
                    case  3:
                        imgBoard.setImageResource(R.drawable.icon_boardcast3);
                        break;
                    default:
                        imgBoard.setImageResource(R.drawable.icon_boardcast1);
                        break;
                }

                // Reposts with the current state after 200 ms, so setting imgHandlePosition to 2
                // ends the loop on the next frame.
                android.os.Message imgMsg = imgHandler.obtainMessage();
                imgMsg.what = imgHandlePosition;
                imgHandler.sendMessageDelayed(imgMsg,200);

            }else {
                imgBoard.setImageResource(R.drawable.icon_boardcast0);
            }
        }
    };

}
