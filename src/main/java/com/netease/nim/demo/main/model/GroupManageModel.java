/*
 * Declares two requests that return void and hand every outcome to a supplied GroupManageListener.
 */
package com.netease.nim.demo.main.model;

import android.content.Context;

import java.util.Map;

public interface GroupManageModel {

    void getData(final Context context, Map<String, Object> params,final GroupManageListener listener);

    void getGroup(final GroupManageListener listener);

}
