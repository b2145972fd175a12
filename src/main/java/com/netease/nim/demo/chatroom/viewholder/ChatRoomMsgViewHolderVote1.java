/*
 * Chat-room view holder for vote messages. It keeps the text holder's rendering and only replaces
 * the shown text with the msg field of the message's VoteAttachment.
 */
package com.netease.nim.demo.chatroom.viewholder;

import com.netease.nim.demo.session.extension.VoteAttachment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter1;

/**
 * 投票消息
 */
public class ChatRoomMsgViewHolderVote1 extends ChatRoomMsgViewHolderText1 {

    public ChatRoomMsgViewHolderVote1(BaseMultiItemFetchLoadAdapter1 adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        VoteAttachment attachment = (VoteAttachment) message.getAttachment();
        return attachment.getInfo().msg;
    }
}
