/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.team.model;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.EnumMap;
import java.util.Map;

/** Notification that team fields changed, with their new values. */
public class UpdateTeamAttachment extends NotificationAttachment {
    public UpdateTeamAttachment(JSONObject json) {
        super(NotificationType.UpdateTeam, json);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        Map<TeamFieldEnum, Object> map = new EnumMap<>(TeamFieldEnum.class);
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                map.put(TeamFieldEnum.valueOf(key), fields.get(key));
            }
        }
        return map;
    }
}
