/*
 * Screen callbacks for group HTTP results, team lists, group load failure, messages and end of
 * loading.
 */
package com.netease.nim.demo.main.view;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface GroupManageView {
    void getHttpResult(String result);

    void getGroupResult(List<Team> recents);

    void onGroupLoadFailtrue();

    void showInfo(String info);

    void onLoadEnd();
}
