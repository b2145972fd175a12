/*
 * Loads the team ranking list from the server after checking connectivity, posting the stored uid
 * and token with an empty params map. When the reply succeeds, its params.data array is parsed
 * into TeamRankingEntity objects for the listener; every failure path, including having no
 * network, sends an error string instead. Each branch calls the listener's onFinished, and the
 * xUtils onFinished forwards it as well, so a request that gets a reply reaches onFinished twice.
 */
package com.netease.nim.demo.main.model.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.entity.TeamRankingEntity;
import com.netease.nim.demo.main.model.BaseModel;
import com.netease.nim.demo.main.model.ITeamRankingModel;
import com.netease.nim.demo.main.model.modelListener.IBaseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeamRankingModelImple extends BaseModel implements ITeamRankingModel {

    @Override
    public void getData(final Context context, final IBaseListener iBaseListener) {
        // Without a connection no request is sent, and the network-error string and onFinished are
        // delivered synchronously from this call.
        if (ToolsUtils.isConnectInternet(context)){
            RequestParams params = new RequestParams("http://test.api-host.example/app/team/10001?ver=1.0");
            BaseTo base = getBaseHttp(context);
            HttpTo to = new HttpTo();
            to.base = base;
            // The empty map still serialises as an empty params object, so the body keeps the same
            // base/params shape as the other calls.
            Map<String, Object> map = new HashMap<>();
            to.params = map;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("====teamRankingRequest====", result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject(BASE);
                    //判断是否成功返回
                    if (SCUESS.equals(jsonStatus.getString(CODE))) {
                        // The list is nested twice: params is read as a string, parsed again, and
                        // its data field is parsed as an array, so
                        // {"params":{"data":[{...},{...}]}} gives a two-element list.
                        List<TeamRankingEntity> teamRankingList = JSONObject.parseArray(
                                JSONObject.parseObject(jsonObjec.getString(PARAMS)).getString("data"), TeamRankingEntity.class);
                        iBaseListener.onSuccess(teamRankingList);
                        iBaseListener.onFinished();
                    }else{
                        iBaseListener.onError(jsonStatus.getString(MSG));
                        iBaseListener.onFinished();
                    }

                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures use the generic data-error string instead of the
                    // exception.
                    iBaseListener.onError(context.getString(R.string.err_data));
                    iBaseListener.onFinished();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    iBaseListener.onFinished();
                }
                @Override
                public void onFinished() {
                    iBaseListener.onFinished();
                }
            });
        }else {
            iBaseListener.onError(context.getString(R.string.err_network));
            iBaseListener.onFinished();
        }
    }
}
