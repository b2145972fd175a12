/*
 * Custom message attachment of type 6 with no fields of its own; parseData ignores the data it is
 * given.
 */
package com.netease.nim.demo.video;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.session.extension.CustomAttachment;

public class LikeAttachment extends CustomAttachment {

    public LikeAttachment() {
        super(6);
    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}
