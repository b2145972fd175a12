/*
 * One vote option with its id, text, vote count and a status code.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class TouPiaoItem implements Serializable {
    public String voteItemId;
    public String voteItemText;
    public int voteItemTurnout;
    public int status;
}
