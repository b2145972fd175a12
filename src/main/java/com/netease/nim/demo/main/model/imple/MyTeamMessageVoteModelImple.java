/*
 * Implements team voting over HTTP and the IM SDK. Both server calls put the stored uid and token
 * together with the call's parameters into one JSON body and post it with xUtils. A reply counts
 * as a success only when base.code equals the success code; otherwise base.msg is passed on as the
 * error. Voting from the chat takes two steps: sendTP first sends the chat message, and only after
 * it is delivered does it call tp to record the vote on the server.
 */
package com.netease.nim.demo.main.model.imple;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.model.BaseModel;
import com.netease.nim.demo.main.model.IMyTeamMessageVoteModel;
import com.netease.nim.demo.main.model.modelListener.IMyTeamMessageVoteListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyTeamMessageVoteModelImple extends BaseModel implements IMyTeamMessageVoteModel {
    /**
     * Posts the team id as params.groupId; on success the reply's params object is parsed as
     * TouPiaoInfo and passed to listener.onSuccess.
     */
    @Override
    public void getVoteHis(final Context context, String teamId, final IMyTeamMessageVoteListener listener) {
        RequestParams params = new RequestParams("http://test.api-host.example/app/user/10019?ver=1.0");
        BaseTo base = getBaseHttp(context);
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String,Object> map = new HashMap<>();
        map.put("groupId",teamId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("投票返回",">>"+result);
                JSONObject jsonObjec = JSONObject.parseObject(result);
                JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                // A reply like {"base":{"code":"000"},"params":{...}} takes this branch, while any
                // other code sends base.msg to onError.
                if(SCUESS.equals(jsonStatus.getString(CODE))){
                    TouPiaoInfo touPiaoInfo = JSONObject.parseObject(jsonObjec.getString(PARAMS),TouPiaoInfo.class);
                    listener.onSuccess(touPiaoInfo);
                }else{
                    listener.onError(jsonStatus.getString(MSG));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures are reported with the generic data-error string rather than
                // the exception text.
                listener.onError(context.getString(R.string.err_data));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls this after success, error or cancel, so the listener gets its end
            // signal on every path; a cancel reports nothing else.
            @Override
            public void onFinished() {
                listener.onFinished();
            }
        });
    }

    @Override
    public void sendVote(Context context, Map<String, String> map, IMyTeamMessageVoteListener listener) {

    }

    @Override
    public void sendTP(final Context context, IMMessage imMessage, final String voteItemId, final VoteUpdateInfo vote, final IMyTeamMessageVoteListener listener) {
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Stamps the send time in the shared cache before the server vote is started.
                DemoCache.oldInterval = System.currentTimeMillis();
                // tp only starts the request, so onVoteSuccessReuslt fires right away without
                // waiting for the server reply; tp's result arrives later through showInfo or
                // onError.
                tp(context,voteItemId,vote.voteId,listener);
                listener.onVoteSuccessReuslt(vote.voteId,vote.map,true);
            }

            @Override
            public void onFailed(int code) {
                // Send failures map to listener calls by code: 13004 gives a per-user mute
                // message, 13006 shows a toast and calls onRoomMute, and any other code is put
                // into the error text.
                if(code == 13004){
                    listener.onError("用户被禁言,不能参与投票！");
                }else if(code == 13006){
                    Toast.makeText(DemoCache.getContext(), "全体禁言,不能投票！", Toast.LENGTH_SHORT).show();
                    listener.onRoomMute();
                }else {
                    listener.onError("消息发送失败：code:" + code);
                }

            }

            @Override
            public void onException(Throwable exception) {
                listener.onError("消息发送失败！");
            }
        });
    }

    /**
     * Records the choice on the server by posting voteId and voteItemId; success goes to showInfo,
     * and this path never calls the listener's onFinished.
     */
    @Override
    public void tp(final Context context,String voteItemId,String voteId,final IMyTeamMessageVoteListener listener){
        RequestParams params = new RequestParams("http://test.api-host.example/app/user/10005");
        BaseTo base = getBaseHttp(context);
        HttpTo to = new HttpTo();
        to.base = base;
        Map<String,Object> map = new HashMap<>();
        map.put("voteId",voteId);
        map.put("voteItemId",voteItemId);
        to.params = map;
        String toJson = JSONObject.toJSONString(to);
        params.setBodyContent(toJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToolsUtils.showLog("参与投票返回",">>"+result);
                JSONObject jsonStatus = JSONObject.parseObject(result).getJSONObject(BASE);
                if(SCUESS.equals(jsonStatus.getString(CODE))){
                    listener.showInfo("投票成功！");
                }else{
                    listener.onError(jsonStatus.getString(MSG));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError(context.getString(R.string.err_data));
            }

            // Unlike getVoteHis, a cancelled request is reported here as an error.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError("取消投票");
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
