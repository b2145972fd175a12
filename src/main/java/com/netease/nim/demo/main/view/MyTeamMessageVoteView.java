/*
 * Callbacks a team vote screen implements for messages, end of loading, vote data, send success,
 * room mute and vote results.
 */
package com.netease.nim.demo.main.view;

import com.netease.nim.demo.News.Bean.TouPiaoInfo;

import java.util.Map;

public interface MyTeamMessageVoteView {
    void showInfo(String info);
    void onLoadEnd();
    void getTeamVoteInfo(TouPiaoInfo touPiaoInfo);
    void sendVoteResultSucess();

    void onRoomMute();

    void onVoteSuccessReuslt(String title , Map<String,Object> params , Boolean b);
}
