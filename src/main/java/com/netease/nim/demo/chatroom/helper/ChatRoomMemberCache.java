/*
 * Process-wide cache of chat-room members behind one static instance, held in nested
 * ConcurrentHashMaps keyed by room id and then by account. Members get in through saveMember, or
 * through fetchMember, which asks the SDK for a single account and stores the result before
 * calling back. Lookups never touch the network, and clearRoomCache drops a whole room at once.
 */
package com.netease.nim.demo.chatroom.helper;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天室成员缓存（按聊天室id、帐号）
 */
public class ChatRoomMemberCache {

    private static final ChatRoomMemberCache instance = new ChatRoomMemberCache();

    /**
     * Outer key is the room id and inner key the account; saveMember creates each inner map the
     * first time a room is seen.
     */
    private final Map<String, Map<String, ChatRoomMember>> cache = new ConcurrentHashMap<>();

    public static ChatRoomMemberCache getInstance() {
        return instance;
    }

    /**
     * Returns null for a null room or account, an unknown room, or an account that was never
     * cached; it never fetches.
     */
    public ChatRoomMember getChatRoomMember(String roomId, String account) {
        Map<String, ChatRoomMember> members = roomId == null ? null : cache.get(roomId);
        return members == null || account == null ? null : members.get(account);
    }

    public void saveMember(ChatRoomMember member) {
        // Members without a room id or account are ignored, since ConcurrentHashMap rejects null
        // keys; saving the same account again replaces the earlier member.
        if (member == null || member.getRoomId() == null || member.getAccount() == null) {
            return;
        }
        Map<String, ChatRoomMember> members = cache.get(member.getRoomId());
        if (members == null) {
            members = new ConcurrentHashMap<>();
            cache.put(member.getRoomId(), members);
        }
        members.put(member.getAccount(), member);
    }

    public void clearRoomCache(String roomId) {
        cache.remove(roomId);
    }

    /** 从服务器取成员信息并缓存 */
    public void fetchMember(final String roomId, final String account, final SimpleCallback<ChatRoomMember> callback) {
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(roomId, accounts).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
            @Override
            public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                // member stays null on a failure code or a null or empty result, so the callback
                // then gets false, null and the SDK code; only the first returned member is used
                // and cached.
                ChatRoomMember member = null;
                if (code == ResponseCode.RES_SUCCESS && result != null && !result.isEmpty()) {
                    member = result.get(0);
                    saveMember(member);
                }
                if (callback != null) {
                    callback.onResult(member != null, member, code);
                }
            }
        });
    }
}
