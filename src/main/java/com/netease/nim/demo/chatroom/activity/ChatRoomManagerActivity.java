/*
 * Room management screen: it loads the chat room's info, shows the announcement, the entry
 * interval and the mute-all state, and lets admins change them. onCreate runs init, initView,
 * initData and getData in that order, so roomId and the dialog exist before the views and the
 * fetch use them. getData fills mChatRoomInfo asynchronously. The mute toggle and the interval
 * dialog's addWZ callback both refuse to act until it is set. A successful mute request calls
 * getData again, so the label always reflects the server's state.
 */
package com.netease.nim.demo.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.SettingIntervalDialog;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChatRoomManagerActivity extends BaseActivity implements SettingIntervalDialog.ClickItemOK {
    private Context context;
    private Intent intent;
    @ViewInject(R.id.txt_gonggao)
    private TextView txtGongGao;
    /**
     * Taken from the "roomId" intent extra. Every fetch, the mute request and the announcement
     * screen use it.
     */
    private String roomId;
    /**
     * Null until fetchRoomInfo succeeds; replaced on every refresh.
     */
    private ChatRoomInfo mChatRoomInfo;
    @ViewInject(R.id.txt_miao)
    private TextView txtFYJG;
    @ViewInject(R.id.txt_jy)
    private TextView txtJY;
    @ViewInject(R.id.rl_fyjg)
    private RelativeLayout relativeLayout;
    @ViewInject(R.id.rl_jy)
    private RelativeLayout relativeLayoutjy;
    /**
     * Holds this activity, which the interval dialog calls back through addWZ.
     */
    private SettingIntervalDialog.ClickItemOK clickItemOK;
    /**
     * Starts with an interval of 0 and is rebuilt by getData with the room's stored interval.
     */
    private SettingIntervalDialog settingIntervalDialog;

    @ViewInject(R.id.sfdsf)
    private TextView sfdsf;
    @ViewInject(R.id.sdfs)
    private TextView op;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_info;
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        clickItemOK = this;
        // Built here so the interval row can open a dialog before the room info has arrived.
        settingIntervalDialog = new SettingIntervalDialog(context, 0, clickItemOK);

    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("群管理");
        txtTitle.setTypeface(DemoCache.typeface);
        ivRight.setVisibility(View.INVISIBLE);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        findViewById(R.id.rl_gonggao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, GongGaoActivity.class);
                mIntent.putExtra("roomId", roomId);
                startActivity(mIntent);
            }
        });
        findViewById(R.id.rl_fyjg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // Registered on the same row as the empty listener above; this later registration replaces
        // it, so tapping opens the dialog.
        findViewById(R.id.rl_fyjg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingIntervalDialog.show();
            }
        });

        // The member cache may have no entry yet for the current account in this room.
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance()
                .getChatRoomMember(roomId, DemoCache.getAccount());
        // The role decides which rows are visible; a missing cache entry yields a null type.
        MemberType memberType = chatRoomMember != null ? chatRoomMember.getMemberType() : null;
        // A null type still shows the rows; addWZ checks the role again and rejects null there.
        if (memberType == null || memberType == MemberType.ADMIN || memberType == MemberType.CREATOR) {
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayoutjy.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
            relativeLayoutjy.setVisibility(View.GONE);
        }

        relativeLayoutjy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle needs the loaded info to know the current state, because the request
                // sends its inverse.
                if (mChatRoomInfo == null) {
                    ToolsUtils.showMsg(context, "聊天室信息不存在，请刷新重试！");
                } else {
                    // Sends true when the room is not muted and false when it is, so each tap
                    // flips the state.
                    setJY(!mChatRoomInfo.isMute());
                }

            }
        });


    }

    @Override
    public void addWZ(final long time) {
        if (mChatRoomInfo == null) {
            ToolsUtils.showMsg(context, "聊天室信息不存在！");
        } else {
            ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance()
                    .getChatRoomMember(mChatRoomInfo.getRoomId(), DemoCache.getAccount());
            MemberType memberType = chatRoomMember != null ? chatRoomMember.getMemberType() : null;
            if (memberType == MemberType.ADMIN || memberType == MemberType.CREATOR) {
                // The update carries the current announcement, broadcast URL and name unchanged,
                // so only the extension data differs.
                ChatRoomUpdateInfo chatRoomUpdateInfo = new ChatRoomUpdateInfo();
                chatRoomUpdateInfo.setAnnouncement(mChatRoomInfo.getAnnouncement());
                chatRoomUpdateInfo.setBroadcastUrl(mChatRoomInfo.getBroadcastUrl());
                chatRoomUpdateInfo.setName(mChatRoomInfo.getName());
                // The room's existing extension entries are kept; a null extension starts as an
                // empty map.
                Map<String, Object> map = mChatRoomInfo.getExtension();
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put("userId", DemoCache.getAccount());// 操作人
                // Type 2 marks an entry-interval change; the announcement screen sends 1.
                map.put("updateType", 2);// 本次更新操作类型  1：公告/广播更新 2：进入间隔更新
                map.put("interval", time);// 房间间隔时间

                chatRoomUpdateInfo.setExtension(map);
                NIMClient.getService(ChatRoomService.class)
                        .updateRoomInfo(mChatRoomInfo.getRoomId(), chatRoomUpdateInfo, true, chatRoomUpdateInfo.getExtension())
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The label is set only after the server accepts the change, and
                                // the dialog stays open on failure so the user can retry.
                                txtFYJG.setText(time + " S");
                                settingIntervalDialog.dismiss();
                            }

                            @Override
                            public void onFailed(int i) {
                                ToolsUtils.showLog("设置失败", "code=" + i);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                throwable.printStackTrace();
                                ToolsUtils.showMsg(context, "设置失败！");
                            }
                        });

            } else {
                ToolsUtils.showMsg(context, "权限不足！");
            }
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void getData() {
        super.getData();
        NIMClient.getService(ChatRoomService.class)
                .fetchRoomInfo(roomId)
                .setCallback(new RequestCallback<ChatRoomInfo>() {
                    @Override
                    public void onSuccess(ChatRoomInfo chatRoomInfo) {
                        mChatRoomInfo = chatRoomInfo;
                        setTXT();
                        txtGongGao.setText(StringUtils.removeAnyTypeStr(chatRoomInfo.getAnnouncement()));
                        Map<String, Object> map = chatRoomInfo.getExtension();
                        if (map != null) {
                            if (map.containsKey("interval")) {
                                // Reads the stored interval as an int.
                                int interval = (int) map.get("interval");
                                // Zero or a negative value leaves the label blank; for example, 5
                                // shows "5 S".
                                if (interval > 0) {
                                    txtFYJG.setText(interval + " S");
                                } else {
                                    txtFYJG.setText("");
                                }
                                // A fresh dialog preset with the stored value replaces the old
                                // one, so it opens showing the room's current interval.
                                settingIntervalDialog = new SettingIntervalDialog(context, interval, clickItemOK);
                            } else {
                                txtFYJG.setText("");
                            }
                        } else {
                            txtFYJG.setText("");
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        ToolsUtils.showMsg(context, "群公告信息获取失败！");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ToolsUtils.showMsg(context, "群公告信息获取失败！");
                    }
                });
    }

    /**
     * Posts the mute-all request to the app's own server instead of the chat SDK. The body is a
     * JSON object with "base" (uid and token from shared preferences) and "params" (roomId and
     * mute). It does nothing but show a network message when there is no connection.
     */
    private void setJY(final boolean susu) {
        if (ToolsUtils.isConnectInternet(context)) {
            // The loading view is created lazily on first use and reused after that.
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingView(this);
            }
            mLoadingDialog.show();
            RequestParams requestParams = new RequestParams("http://test.chatapp.example/app/user/10015");
            BaseTo base = new BaseTo(this);
            HttpTo httpTo = new HttpTo();
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            httpTo.base = base;
            Map<String, Object> stringObjectMap = new HashMap<>();
            stringObjectMap.put("roomId", roomId);
            stringObjectMap.put("mute", susu);
            httpTo.params = stringObjectMap;
            String toJson = JSONObject.toJSONString(httpTo);
            requestParams.setBodyContent(toJson);
            // only the params are logged, the body carries the token
            ToolsUtils.showLog("请求禁言参数" + susu, ">>" + JSONObject.toJSONString(stringObjectMap));
            x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("请求禁言返回" + susu, ">>" + result);
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    com.alibaba.fastjson.JSONObject jsonStatus = jsonObject.getJSONObject("base");
                    // Code "000" means the server applied the change; refetching then updates
                    // isMute and the button label through setTXT.
                    if ("000".equals(jsonStatus.getString("code"))) {
                        getData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The loading view is dismissed here on every outcome, not just on success.
                    mLoadingDialog.dismiss();
                }
            });

        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    /**
     * The label names the action a tap will take: "cancel mute all" while muted, "set mute all"
     * otherwise. It does nothing before the room info is loaded.
     */
    private void setTXT() {
        if (mChatRoomInfo != null) {
            if (mChatRoomInfo.isMute()) {
                txtJY.setText("取消全体禁言");
            } else {
                txtJY.setText("设置全体禁言");
            }
        }
    }

}
