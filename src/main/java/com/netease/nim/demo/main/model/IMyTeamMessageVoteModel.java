/*
 * Declares the vote operations for a team chat: loading a group's vote history, sending a vote,
 * sending a chat message that carries a vote choice, and casting a vote for one item. Each call
 * reports its outcome through the listener passed in.
 */
package com.netease.nim.demo.main.model;

import android.content.Context;

import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nim.demo.main.model.modelListener.IMyTeamMessageVoteListener;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface IMyTeamMessageVoteModel {
    void getVoteHis(Context context, String groudId, IMyTeamMessageVoteListener listener);

    void sendVote(Context context, Map<String,String> map, IMyTeamMessageVoteListener listener);

    void sendTP(Context context, IMMessage message, String voteItemId, VoteUpdateInfo vote, IMyTeamMessageVoteListener iMyTeamMessageVoteListener);

    void tp(Context context, String voteItemId, String voteId, IMyTeamMessageVoteListener iMyTeamMessageVoteListener);
}
