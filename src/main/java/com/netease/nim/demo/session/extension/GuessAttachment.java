/*
 * Vote-result attachment that keeps its VoteUpdateInfo in a public info field alongside the value
 * VoteAttachment stores.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.demo.News.Bean.VoteUpdateInfo;

/**
 * 投票结果消息的附件（聊天室、群里参与投票后发出），内容同 VoteAttachment
 */
public class GuessAttachment extends VoteAttachment {

    public VoteUpdateInfo info;

    public GuessAttachment() {
    }

    public GuessAttachment(VoteUpdateInfo info) {
        this.info = info;
        // Stored both here and through setInfo, so info and getInfo() start out the same.
        setInfo(info);
    }

    @Override
    protected void parseData(JSONObject data) {
        super.parseData(data);
        // Refreshed from the base after it parses, keeping the public field matched to the
        // received data.
        info = getInfo();
    }
}
