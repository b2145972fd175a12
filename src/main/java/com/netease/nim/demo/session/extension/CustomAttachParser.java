/*
 * Turns a custom message attachment's JSON of the form {type, data} back into an object, and
 * builds that same JSON when sending. parse picks the attachment class by type, then lets it read
 * the data object. packData is the matching writer used by CustomAttachment.toJson.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.video.LikeAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析：{type, data}，6 点赞（LikeAttachment），8 投票（GuessAttachment）
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSONObject.parseObject(json);
            // fastjson's getIntValue gives 0 for a missing type, so such JSON falls to the default
            // case.
            int type = object.getIntValue(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            // Type 6 builds a LikeAttachment and type 8 a GuessAttachment. Any other type leaves
            // attachment null, and null is what parse returns.
            switch (type) {
                case 6:
                    attachment = new LikeAttachment();
                    break;
                case 8:
                    attachment = new GuessAttachment();
                    break;
                default:
                    break;
            }
            if (attachment != null) {
                // data can be null when the key is absent; fromJson then leaves the attachment's
                // fields unset.
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // A parse failure is only printed. The result is null if the failure came before a
            // class was chosen, or the attachment as far as it was filled.
            e.printStackTrace();
        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // The data key is left out when data is null, which parse later reads back as null data.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
