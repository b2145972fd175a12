package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

/**
 * status holds 1 to 4 and type holds 1 or 2, as listed beside them.
 */
public class MineChatRoomInfo implements Serializable {
    public long validityDate;
    public String avatar;
    public String name;
    public String radio; //id
    public int status; //状态 1 正常，2 送头衔，3 过期，4 没续费
    public int type; //1 普通 2 红钻
    public int enterNums;
}
