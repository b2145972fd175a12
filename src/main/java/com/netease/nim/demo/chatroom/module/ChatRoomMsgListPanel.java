/*
 * Message list used by the chat-room fragment; it adds only a settable ExtraDelegate holder to the
 * behaviour inherited from ChatRoomMsgListPanel1.
 */
package com.netease.nim.demo.chatroom.module;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;

/**
 * 聊天室消息列表（ChatRoomMessageFragment 使用的版本）
 */
public class ChatRoomMsgListPanel extends ChatRoomMsgListPanel1 {

    public interface ExtraDelegate {
    }

    private ExtraDelegate extraDelegate;

    public ChatRoomMsgListPanel(Container container, View rootView) {
        super(container, rootView);
    }

    public void setExtraDelegate(ExtraDelegate extraDelegate) {
        this.extraDelegate = extraDelegate;
    }
}
