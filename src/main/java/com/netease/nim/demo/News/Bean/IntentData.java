/*
 * Wraps the chat room entry result from the NIM SDK in a Serializable object.
 */
package com.netease.nim.demo.News.Bean;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.io.Serializable;

public class IntentData implements Serializable {
    public EnterChatRoomResultData result;
}
