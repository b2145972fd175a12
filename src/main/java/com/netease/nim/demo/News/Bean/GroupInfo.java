/*
 * xUtils table bean of a recently entered chat room, also Serializable so it can be put in an
 * Intent.
 */
package com.netease.nim.demo.News.Bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 最近进入过的聊天室（按 index 倒序即最近的在前）
 */
@Table(name = "GroupInfo")
public class GroupInfo implements Serializable {
    /**
     * The row's id column, stored under the name "index".
     */
    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "roomId")
    public String roomId;
    @Column(name = "name")
    public String name;
    @Column(name = "avatar")
    public String avatar;
}
