/*
 * Connects a team vote screen to its model. The constructor creates a MyTeamMessageVoteModelImple,
 * and getVoteHis, sendVote and sendTP hand their arguments to that model along with this presenter
 * as the listener. Each listener callback is forwarded unchanged to the matching view method. The
 * model therefore decides when loading ends, when error or info text appears, and when a vote
 * result or room mute is reported.
 */
package com.netease.nim.demo.main.presenter;

import android.content.Context;

import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nim.demo.main.model.IMyTeamMessageVoteModel;
import com.netease.nim.demo.main.model.imple.MyTeamMessageVoteModelImple;
import com.netease.nim.demo.main.model.modelListener.IMyTeamMessageVoteListener;
import com.netease.nim.demo.main.view.MyTeamMessageVoteView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class MyTeamMessageVotePresenter implements IMyTeamMessageVoteListener{
    private MyTeamMessageVoteView myTeamMessageVoteView;
    private IMyTeamMessageVoteModel IMyTeamMessageVoteModelImple;

    public MyTeamMessageVotePresenter(MyTeamMessageVoteView myTeamMessageVoteView) {
        this.myTeamMessageVoteView = myTeamMessageVoteView;
        this.IMyTeamMessageVoteModelImple = new MyTeamMessageVoteModelImple();
    }

    public void getVoteHis(Context context, String team_id){
        IMyTeamMessageVoteModelImple.getVoteHis(context,team_id,this);
    }
    public void sendVote(Context context, Map<String, String> params){
        IMyTeamMessageVoteModelImple.sendVote(context,params,this);
    }

    public void sendTP(Context context,IMMessage imMessage,String voteId,VoteUpdateInfo voteUpdateInfo){
        IMyTeamMessageVoteModelImple.sendTP(context,imMessage,voteId,voteUpdateInfo,this);
    }

    /**
     * Failure and onFinished both only end the view's loading state; a failure shows no message of
     * its own.
     */
    @Override
    public void onFailture() {
        myTeamMessageVoteView.onLoadEnd();
    }

    @Override
    public void onError(String err) {
        myTeamMessageVoteView.showInfo(err);
    }

    @Override
    public void onFinished() {
        myTeamMessageVoteView.onLoadEnd();
    }

    @Override
    public void onSuccess(TouPiaoInfo result) {
        myTeamMessageVoteView.getTeamVoteInfo(result);
    }

    @Override
    public void onVoteSendSeccess() {
        myTeamMessageVoteView.sendVoteResultSucess();
    }

    /**
     * showInfo and onError both end in the view's showInfo, so the view cannot tell an error from
     * plain info text.
     */
    @Override
    public void showInfo(String info) {
        myTeamMessageVoteView.showInfo(info);
    }

    @Override
    public void onRoomMute() {
        myTeamMessageVoteView.onRoomMute();
    }

    /**
     * All three values pass through as given; the view's own signature calls the first one title.
     */
    @Override
    public void onVoteSuccessReuslt(String vote_id ,Map<String,Object> params ,Boolean params_info) {
        myTeamMessageVoteView.onVoteSuccessReuslt(vote_id,params,params_info);
    }
}
