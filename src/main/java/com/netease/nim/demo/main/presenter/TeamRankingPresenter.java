/*
 * Requests team ranking data from a TeamRankingModelImple created in the constructor, passing
 * itself as the listener. It forwards the outcome to an IRequestBaseView: errors go to showInfo,
 * finish to onLoadEnd and the entity list to getListResult.
 */
package com.netease.nim.demo.main.presenter;

import android.content.Context;

import com.netease.nim.demo.main.entity.BaseEntity;
import com.netease.nim.demo.main.model.ITeamRankingModel;
import com.netease.nim.demo.main.model.imple.TeamRankingModelImple;
import com.netease.nim.demo.main.model.modelListener.IBaseListener;
import com.netease.nim.demo.main.view.IRequestBaseView;

import java.util.List;

public class TeamRankingPresenter implements IBaseListener {
    private IRequestBaseView baseView;
    private ITeamRankingModel teamRankingModel;

    public TeamRankingPresenter(IRequestBaseView baseView) {
        this.baseView = baseView;
        this.teamRankingModel = new TeamRankingModelImple();
    }

    public void getData(Context context) {
        teamRankingModel.getData(context,this);

    }

    @Override
    public void onError(String err) {
        baseView.showInfo(err);
    }

    @Override
    public void onFinished() {
        baseView.onLoadEnd();
    }

    /**
     * The wildcard list is passed on as it is, so the view receives BaseEntity subtypes and must
     * treat items as their concrete type itself.
     */
    @Override
    public void onSuccess(List<? extends BaseEntity> result) {
        baseView.getListResult(result);
    }
}
