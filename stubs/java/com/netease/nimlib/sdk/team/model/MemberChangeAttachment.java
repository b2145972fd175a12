/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.team.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;

/** Notification that team members joined, left, were kicked, became managers or were muted. */
public class MemberChangeAttachment extends NotificationAttachment {
    public MemberChangeAttachment(NotificationType type, JSONObject json) {
        super(type, json);
    }

    public ArrayList<String> getTargets() {
        ArrayList<String> list = new ArrayList<>();
        JSONArray a = json.getJSONArray("targets");
        if (a != null) {
            for (int i = 0; i < a.size(); i++) list.add(a.getString(i));
        }
        return list;
    }
}
