/*
 * Chat-room version of the UIKit text input panel. Outgoing text is built as a chat-room message
 * addressed to the container's account. Callers can also change the hint, or send a given text as
 * though it had been typed.
 */
package com.netease.nim.demo.chatroom.fragment;

import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 聊天室输入框（ChatRoomMessageFragment 使用的版本）
 */
public class ChatRoomInputPanel extends InputPanel {

    public ChatRoomInputPanel(Container container, View view, List<BaseAction> actions, boolean isTextAudioSwitchShow) {
        super(container, view, actions, isTextAudioSwitchShow);
    }

    /**
     * Overridden so the inherited send flow produces a chat-room message, with container.account
     * passed as the room id.
     */
    @Override
    protected IMMessage createTextMessage(String text) {
        return ChatRoomMessageBuilder.createChatRoomTextMessage(container.account, text);
    }

    public void setContentHint(String hint) {
        messageEditText.setHint(hint);
    }

    /**
     * Fills the edit box first and then triggers the panel's normal send, so a preset text goes
     * through the same path as typed text.
     */
    public void onTextMessageSendButtonPressed(String text) {
        messageEditText.setText(text);
        onTextMessageSendButtonPressed();
    }
}
