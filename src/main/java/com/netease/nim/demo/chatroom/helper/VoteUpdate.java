package com.netease.nim.demo.chatroom.helper;

import java.util.Map;

/**
 * 聊天室投票面板的刷新：投票发布或投票结果到达时由聊天室消息页回调
 */
public interface VoteUpdate {
    /** 重新获取投票信息 */
    void reshView(String voteId);

    /** 投票结果更新：result 为 投票项id → 票数变化，isMine 表示是否是自己投的 */
    void reshView(String voteId, Map<String, Object> result, boolean isMine);
}
