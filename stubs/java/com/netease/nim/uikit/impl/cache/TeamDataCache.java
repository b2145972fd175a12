/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.impl.cache;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams of the signed-in account. While registered it drops a team when a notification of it
 * arrives, so the next read fetches it again; members are always read from the IM server.
 */
public class TeamDataCache {
    private static final TeamDataCache INSTANCE = new TeamDataCache();
    private final Map<String, Team> teams = new HashMap<>();
    private int registered;

    private final Observer<List<IMMessage>> notifications = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage m : messages) {
                if (m.getSessionType() == SessionTypeEnum.Team && m.getMsgType() == MsgTypeEnum.notification) {
                    teams.remove(m.getSessionId());
                }
            }
        }
    };

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    public void registerObservers(boolean register) {
        registered += register ? 1 : -1;
        if (registered < 0) registered = 0;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(notifications, registered > 0);
        if (registered == 0) {
            teams.clear();
        }
    }

    public void addOrUpdateTeam(Team team) {
        if (team != null) teams.put(team.getId(), team);
    }

    public Team getTeamById(String tid) {
        Team t = teams.get(tid);
        if (t == null) {
            t = NIMClient.getService(TeamService.class).queryTeamBlock(tid);
            addOrUpdateTeam(t);
        }
        return t;
    }

    public void fetchTeamById(final String tid, final SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                boolean ok = code == ResponseCode.RES_SUCCESS && team != null;
                if (ok) addOrUpdateTeam(team);
                if (callback != null) callback.onResult(ok, team, code);
            }
        });
    }

    public void fetchTeamMemberList(final String tid, final SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> list, Throwable exception) {
                boolean ok = code == ResponseCode.RES_SUCCESS && list != null;
                if (callback != null) callback.onResult(ok, list, code);
            }
        });
    }

    /** The member as the IM server has it now; null if not a member. */
    public TeamMember getTeamMember(String tid, String account) {
        return NIMClient.getService(TeamService.class).queryTeamMemberBlock(tid, account);
    }
}
