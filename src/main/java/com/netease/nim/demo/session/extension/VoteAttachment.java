/*
 * Custom message attachment of type 8 that carries one VoteUpdateInfo, stored as a JSON string
 * under the key "value".
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;

public class VoteAttachment extends CustomAttachment {
    private VoteUpdateInfo info;

    public VoteAttachment() {
        super(8);
    }

    public VoteUpdateInfo getInfo() {
        return info;
    }

    public void setInfo(VoteUpdateInfo info) {
        this.info = info;
    }

    @Override
    protected void parseData(JSONObject data) {
        // packData writes the info as a JSON string, not as a nested object, so parsing reads that
        // string and decodes it a second time.
        info = JSONObject.parseObject(data.getString("value"), VoteUpdateInfo.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("value", JSONObject.toJSONString(info));
        return data;
    }
}
