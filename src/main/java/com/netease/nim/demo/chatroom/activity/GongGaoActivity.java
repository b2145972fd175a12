/*
 * Shows a chat room's announcement, fetched from the chat room service for the room id passed in
 * the launching intent, and lets an admin or the creator open an editor for it. onCreate runs init
 * to read roomId, then initView to wire the header and decide from the cached member type whether
 * the edit button shows, then getData to fetch the room info. The fetched ChatRoomInfo is kept in
 * mChatRoomInfo and handed to EditGongGaoActivity with request code 1. A RESULT_OK return for that
 * code fetches again so the shown text follows the edit.
 */
package com.netease.nim.demo.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import java.io.Serializable;

import org.xutils.view.annotation.ViewInject;

/**
 * 公告
 */

public class GongGaoActivity extends BaseActivity {


    private Intent intent;
    private String roomId;
    @ViewInject(R.id.ed_gonggao)
    private TextView editText;
    /**
     * Set only by a successful fetch in getData; while it is still null, tapping edit shows a
     * message instead of opening the editor.
     */
    private ChatRoomInfo mChatRoomInfo;
    private Context context;
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first because initView and getData both read roomId.
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.etting_gonggao;
    }

    @Override
    protected void init() {
        super.init();
        context = GongGaoActivity.this;
        intent = getIntent();
        roomId = intent.getStringExtra("roomId");
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("公告");
        txtTitle.setTypeface(DemoCache.typeface);
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setImageResource(R.drawable.menu_7);
        ivRight.setVisibility(View.GONE);
        txtRight.setText("编辑");
        txtRight.setGravity(Gravity.CENTER);
        txtTitle.setGravity(Gravity.CENTER);
        txtRight.setBackgroundResource(R.drawable.nim_message_button_bottom_send_selector);
        txtRight.setBackground(null);
        txtRight.setTypeface(DemoCache.typeface);
        editText.setTypeface(DemoCache.typeface);
        findViewById(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mChatRoomInfo != null) {
                    Intent mIntent = new Intent(context, EditGongGaoActivity.class);
                    // The room info travels as a Serializable extra under the key obj, and request
                    // code 1 is the one matched in onActivityResult.
                    mIntent.putExtra("obj", (Serializable) mChatRoomInfo);
                    startActivityForResult(mIntent, 1);
                }else {
                    ToolsUtils.showMsg(context,"聊天室信息不存在！");
                }

            }
        });

        // The member cache may have no entry yet for this account in this room.
        ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        MemberType mMemberType = chatRoomMember != null ? chatRoomMember.getMemberType() : null;

        // Only ADMIN and CREATOR see the edit button; a missing cache entry gives null and hides
        // it. The check runs once, during view setup.
        if (mMemberType == MemberType.ADMIN || mMemberType == MemberType.CREATOR) {
            txtRight.setVisibility(View.VISIBLE);
        } else {
            txtRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns a different code and leaves the text as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Fetching again replaces mChatRoomInfo, so a second edit starts from the saved
                // announcement.
                getData();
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

        // The request is asynchronous; the callback sets the field and the text when the result
        // arrives.
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo param) {
                mChatRoomInfo = param;
                editText.setText(StringUtils.removeAnyTypeStr(param.getAnnouncement()));
            }

            @Override
            public void onFailed(int code) {
                // Failure or an exception leaves the earlier text and mChatRoomInfo as they were.
                ToolsUtils.showMsg(context, "群公告信息获取失败！");
            }

            @Override
            public void onException(Throwable exception) {
                ToolsUtils.showMsg(context, "群公告信息获取失败！");
            }
        });
    }
}
