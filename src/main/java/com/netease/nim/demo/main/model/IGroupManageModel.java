/*
 * Declares a model that loads group data from caller parameters and fetches a team list, reporting
 * through the listener.
 */
package com.netease.nim.demo.main.model;

import android.content.Context;

import com.netease.nim.demo.main.model.modelListener.IGroupManageListener;

import java.util.Map;

public interface IGroupManageModel {
    void getData(Context context, Map<String,Object> map, IGroupManageListener iGroupManageListener);
    void getGroup(IGroupManageListener iGroupManageListener);
}
