/*
 * Provides two data sources for the group screens. getData posts a JSON body of base info plus the
 * caller's params to the team ranking URL with xUtils and reports the outcome to an
 * IGroupManageListener. getGroup asks the NIM SDK for the teams the user is in. Both report only
 * through the listener passed in, and getData adds onFailture and onFinished calls around its
 * error and success reports.
 */
package com.netease.nim.demo.main.model.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Config.UrlConfig;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.model.BaseModel;
import com.netease.nim.demo.main.model.IGroupManageModel;
import com.netease.nim.demo.main.model.modelListener.IGroupManageListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;
import java.util.Map;

/**
 * 群列表：服务器请求和自己所在的群
 */
public class GroupManageModelImple extends BaseModel implements IGroupManageModel {

    @Override
    public void getData(final Context context, Map<String, Object> map, final IGroupManageListener listener) {
        // When offline, no request is made: the listener gets the network error message and
        // onFailture, but not onFinished.
        if (!ToolsUtils.isConnectInternet(context)) {
            listener.onError(context.getString(R.string.err_network));
            listener.onFailture();
            return;
        }
        RequestParams params = new RequestParams(UrlConfig.getTeamRanking);
        // The body wraps getBaseHttp's shared base fields and the caller's map in one HttpTo,
        // serialized to JSON by fastjson.
        HttpTo to = new HttpTo();
        to.base = getBaseHttp(context);
        to.params = map;
        params.setBodyContent(JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response's BASE object carries the status. If its CODE equals SCUESS, the
                // whole raw response string goes to onSuccess; otherwise only its MSG goes to
                // onError.
                JSONObject status = JSONObject.parseObject(result).getJSONObject(BASE);
                if (SCUESS.equals(status.getString(CODE))) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(status.getString(MSG));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors report a generic data error and then onFailture, unlike
                // a non-success status code, which gets onError alone.
                listener.onError(context.getString(R.string.err_data));
                listener.onFailture();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the listener gets it once
                // for each request actually sent.
                listener.onFinished();
            }
        });
    }

    @Override
    public void getGroup(final IGroupManageListener listener) {
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable exception) {
                // Success needs both RES_SUCCESS and a non-null list. An empty list still counts
                // as success and reaches onGroupSuccess.
                if (code == ResponseCode.RES_SUCCESS && teams != null) {
                    listener.onGroupSuccess(teams);
                } else {
                    listener.onGroupFailtrue();
                }
            }
        });
    }
}
