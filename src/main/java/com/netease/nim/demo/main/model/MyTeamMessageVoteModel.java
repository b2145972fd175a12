/*
 * Declares team group vote requests for history by group id, choosing an option, and sending votes
 * from a message or a parameter map; each returns void and reports through a
 * MyTeamMessageVoteListener.
 */
package com.netease.nim.demo.main.model;

import android.content.Context;

import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

//团队群投票
public interface MyTeamMessageVoteModel {

    void getVoteHis(Context context, String group_id,MyTeamMessageVoteListener listener);

    /**
     * Takes the vote's id together with the chosen option's id.
     */
    void tp(Context context, String id,String option_id,MyTeamMessageVoteListener listener);

    void sendTP(Context context, IMMessage message, String voteTitle, VoteUpdateInfo voteUpdateInfo,MyTeamMessageVoteListener listener);

    void sendVote(Context context, Map<String, String> param,final MyTeamMessageVoteListener listener);

}
