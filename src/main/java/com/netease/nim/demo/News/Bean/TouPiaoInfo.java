/*
 * A vote with its title, end time, total count, the user's own choice and its option items.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.List;

public class TouPiaoInfo implements Serializable {
    public int allNum;
    public String myVote;
    public String title;
    public String voteId;
    public long endTime;
    public List<TouPiaoItem> items;
}
