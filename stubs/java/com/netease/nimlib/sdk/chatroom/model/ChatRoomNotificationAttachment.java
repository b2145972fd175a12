/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.chatroom.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Map;

/** Notification of a chat room: who acted, on whom, and the extension sent with it. */
public class ChatRoomNotificationAttachment extends NotificationAttachment {
    public ChatRoomNotificationAttachment(NotificationType type, JSONObject json) {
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

    public ArrayList<String> getTargetNicks() {
        ArrayList<String> list = new ArrayList<>();
        JSONArray a = json.getJSONArray("targetNicks");
        if (a != null) {
            for (int i = 0; i < a.size(); i++) list.add(a.getString(i));
        }
        return list;
    }

    public Map<String, Object> getExtension() {
        JSONObject ext = json.getJSONObject("ext");
        return ext == null ? null : ext.getInnerMap();
    }
}
