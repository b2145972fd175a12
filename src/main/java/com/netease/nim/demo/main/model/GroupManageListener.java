/*
 * Callback contract through which group-management requests report text results, recent contacts,
 * errors, failures and completion to callers.
 */
package com.netease.nim.demo.main.model;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface GroupManageListener {

    void onSuccess(String info);

    void onGroupSuccess(List<RecentContact> recentContacts);

    void onGroupFailtrue();

    void onError(String errorMsg);

    void onFailture();

    void onFinished();

}
