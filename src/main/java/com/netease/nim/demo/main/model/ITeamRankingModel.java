/*
 * Declares one call that loads team ranking data for the listener.
 */
package com.netease.nim.demo.main.model;

import android.content.Context;

import com.netease.nim.demo.main.model.modelListener.IBaseListener;

public interface ITeamRankingModel {
    void getData(Context context, IBaseListener iBaseListener);
}
