/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** Attachment of a notification message: its kind and the JSON it came with. */
public class NotificationAttachment implements MsgAttachment {
    protected final NotificationType type;
    protected final JSONObject json;

    public NotificationAttachment(NotificationType type, JSONObject json) {
        this.type = type;
        this.json = json == null ? new JSONObject() : json;
    }

    public NotificationType getType() {
        return type;
    }

    public String getOperator() {
        return json.getString("operator");
    }

    @Override
    public String toJson(boolean send) {
        return json.toJSONString();
    }
}
