/*
 * Callback for group management: a raw result string or a team list, a separate failure hook for
 * each, and an end signal.
 */
package com.netease.nim.demo.main.model.modelListener;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface IGroupManageListener {
    void onSuccess(String result);
    void onError(String success);
    void onFinished();
    void onGroupSuccess(List<Team> teams);
    void onFailture();
    void onGroupFailtrue();
}
