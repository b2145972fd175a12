/*
 * Receives results from the vote model: loaded vote info, error or info text, a room-mute notice,
 * an end signal, and the voted id with its map once a vote message is sent.
 */
package com.netease.nim.demo.main.model.modelListener;

import com.netease.nim.demo.News.Bean.TouPiaoInfo;

import java.util.Map;

public interface IMyTeamMessageVoteListener {
    void onSuccess(TouPiaoInfo vote);
    void onError(String success);
    void onFailture();
    void onFinished();
    void onRoomMute();
    void onVoteSendSeccess();
    void showInfo(String success);
    void onVoteSuccessReuslt(String voteId, Map<String, Object> map, Boolean reuslt);
}
