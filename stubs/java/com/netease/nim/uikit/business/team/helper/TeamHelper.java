/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.team.helper;

import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Comparator;

public final class TeamHelper {
    private TeamHelper() {
    }

    private static int rank(TeamMemberType type) {
        switch (type) {
            case Owner: return 0;
            case Manager: return 1;
            case Normal: return 2;
            default: return 3;
        }
    }

    /** Owner first, then managers, normal members and applicants; each group by join time. */
    public static final Comparator<TeamMember> teamMemberComparator = new Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember a, TeamMember b) {
            int c = Integer.compare(rank(a.getType()), rank(b.getType()));
            return c != 0 ? c : Long.compare(a.getJoinTime(), b.getJoinTime());
        }
    };

    /** Selector option for creating a team: up to {@code teamCapacity} people, minus those filtered out. */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "创建群组";
        option.multi = true;
        option.minSelectNum = 1;
        option.maxSelectNum = teamCapacity;
        option.maxSelectedTip = "最多选择" + teamCapacity + "人";
        option.itemFilter = memberAccounts;
        return option;
    }
}
