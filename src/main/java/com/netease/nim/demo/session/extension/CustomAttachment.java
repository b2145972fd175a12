/*
 * Base class for custom message attachments, each holding a numeric type fixed by its subclass's
 * constructor. toJson wraps the subclass's packData output with that type via
 * CustomAttachParser.packData. On receipt, the parser creates the subclass and calls fromJson,
 * which passes the data object on to parseData.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件的基类：发送时打包成 {type, data}，收到时由 CustomAttachParser 按 type 还原
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void fromJson(JSONObject data) {
        // A null data object skips parseData, so subclasses never receive null.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        // The send flag is not consulted; the same JSON is produced whether or not the attachment
        // is being sent.
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
