/*
 * Callback contract for team vote work, covering loaded vote info, plain messages, a muted room,
 * errors, sent votes and vote results.
 */
package com.netease.nim.demo.main.model;

import com.netease.nim.demo.News.Bean.TouPiaoInfo;

import java.util.Map;

public interface MyTeamMessageVoteListener {

    void onSuccess(TouPiaoInfo touPiaoInfo);
    void  showInfo(String info);
    void  onRoomMute();

    void onError(String errorMsg);

    void onFailture();

    void onFinished();

    void onVoteSendSeccess();

    void onVoteSuccessReuslt(String json,Map<String, Object> values,Boolean showType);

}
