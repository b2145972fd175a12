/*
 * Vote result update: a vote id, a message and a map from option id to vote count.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.Map;

public class VoteUpdateInfo implements Serializable {
    public String voteId;
    public Map<String, Object> map; //key: voteItemId  value 投票数目
    public String msg;
}
