/*
 * Edit screen for a chat room's announcement. It receives the room's ChatRoomInfo as the
 * serialized "obj" extra, pre-fills the text box from it and, on save, sends the edited text
 * through the chat SDK's room update. The save only proceeds for ADMIN or CREATOR members of that
 * room. On success it returns RESULT_OK and closes, leaving the caller to reload the room info.
 */
package com.netease.nim.demo.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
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

import org.xutils.view.annotation.ViewInject;

public class EditGongGaoActivity extends BaseActivity {
    private Context context;
    private Intent intent;
    /**
     * Comes from the caller; initView reads it straight away, so the "obj" extra must be present.
     */
    private ChatRoomInfo mChatRoomInfo;
    @ViewInject(R.id.discussion_name)
    private EditText editText;
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;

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
        return R.layout.edit_gonggao;
    }

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        // The announcement is prefilled from this passed-in copy, not a fresh fetch.
        mChatRoomInfo = (ChatRoomInfo) intent.getSerializableExtra("obj");
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("编辑公告");
        txtTitle.setTypeface(DemoCache.typeface);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setImageResource(R.drawable.menu_7);
        ivRight.setVisibility(View.GONE);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText("保存");
        txtRight.setGravity(Gravity.CENTER);
        txtTitle.setGravity(Gravity.CENTER);
        // setBackground(null) on the next line clears this resource again, so the label ends up
        // with no background.
        txtRight.setBackgroundResource(R.drawable.nim_message_button_bottom_send_selector);
        txtRight.setBackground(null);
        // removeAnyTypeStr is applied both on display and on save, so the text is normalised the
        // same way both times.
        editText.setText(StringUtils.removeAnyTypeStr(mChatRoomInfo.getAnnouncement()));
        editText.setTypeface(DemoCache.typeface);
        txtRight.setTypeface(DemoCache.typeface);

        findViewById(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role is checked at save time from the member cache, so a user who opened the
                // screen without rights is stopped here.
                ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance()
                        .getChatRoomMember(mChatRoomInfo.getRoomId(), DemoCache.getAccount());
                MemberType memberType = chatRoomMember != null ? chatRoomMember.getMemberType() : null;
                if (memberType == MemberType.ADMIN || memberType == MemberType.CREATOR) {

                    ChatRoomUpdateInfo chatRoomUpdateInfo = new ChatRoomUpdateInfo();
                    // The trimmed, cleaned text is sent, while the broadcast URL and name are
                    // copied unchanged from the passed-in info.
                    chatRoomUpdateInfo.setAnnouncement(StringUtils.removeAnyTypeStr(editText.getText().toString().trim()));
                    chatRoomUpdateInfo.setBroadcastUrl(mChatRoomInfo.getBroadcastUrl());
                    chatRoomUpdateInfo.setName(mChatRoomInfo.getName());
                    // The room's existing extension entries are kept, and the operator and update
                    // type are added over them; a null extension starts empty.
                    Map<String, Object> map = mChatRoomInfo.getExtension();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("userId", DemoCache.getAccount());// 操作人
                    // Type 1 marks an announcement change; the manager screen sends 2 for interval
                    // changes.
                    map.put("updateType", 1);// 本次更新操作类型  1：公告/广播更新 2：进入间隔更新
                    chatRoomUpdateInfo.setExtension(map);
                    NIMClient.getService(ChatRoomService.class)
                            .updateRoomInfo(mChatRoomInfo.getRoomId(), chatRoomUpdateInfo, true, chatRoomUpdateInfo.getExtension())
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // RESULT_OK lets the opening screen know it should reload the
                                    // announcement.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailed(int i) {
                                    // Failure code 405 is reported as content that is too long;
                                    // any other code gets a generic failure message.
                                    if (i == 405) {
                                        ToolsUtils.showMsg(context, "公告更新失败,内容过长！");
                                    } else {
                                        ToolsUtils.showMsg(context, "公告更新失败！");
                                    }
                                    ToolsUtils.showLog("更新失败", "code=" + i);
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    throwable.printStackTrace();
                                    ToolsUtils.showMsg(context, "公告更新失败！");
                                }
                            });


                } else {
                    ToolsUtils.showMsg(context, "权限不足！");
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }


}
