/*
 * Bridges a group management screen and its data model. The constructor creates a
 * GroupManageModelImple; init and getGroupList ask that model for data and pass this presenter as
 * the listener. Each listener callback is forwarded unchanged to the view: HTTP text and team
 * lists go to their own view methods, errors go to showInfo, and failure and finish both end
 * loading.
 */
package com.netease.nim.demo.main.presenter;

import android.content.Context;

import com.netease.nim.demo.main.model.IGroupManageModel;
import com.netease.nim.demo.main.model.imple.GroupManageModelImple;
import com.netease.nim.demo.main.model.modelListener.IGroupManageListener;
import com.netease.nim.demo.main.view.GroupManageView;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;
import java.util.Map;

public class GroupManagePresenter implements IGroupManageListener {
    private GroupManageView groupManageView;
    private IGroupManageModel IGroupManageModel;

    public GroupManagePresenter(GroupManageView groupManageView) {
        this.groupManageView = groupManageView;
        this.IGroupManageModel = new GroupManageModelImple();
    }

    public void init(Context context, Map<String, Object> params){
        IGroupManageModel.getData(context,params,this);
    }

    public void getGroupList(){
        IGroupManageModel.getGroup(this);
    }


    /**
     * As with onFinished, a failure only ends the view's loading state and shows no message of its
     * own.
     */
    @Override
    public void onFailture() {
        groupManageView.onLoadEnd();
    }

    @Override
    public void onError(String err) {
        groupManageView.showInfo(err);
    }

    @Override
    public void onFinished() {
        groupManageView.onLoadEnd();
    }

    @Override
    public void onSuccess(String result) {
        groupManageView.getHttpResult(result);
    }

    @Override
    public void onGroupSuccess(List<Team> recents) {
        groupManageView.getGroupResult(recents);
    }

    @Override
    public void onGroupFailtrue() {
        groupManageView.onGroupLoadFailtrue();
    }
}
