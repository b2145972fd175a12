/*
 * Stores the status of a news chain as a row of the xUtils StatusInfo table, keyed locally by
 * index and naming its last news and breaking news ids.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "StatusInfo")
public class StatusInfo implements Serializable {
    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "newsChainId")
    public String newsChainId;
    @Column(name = "endNewsId")
    public String endNewsId;
    @Column(name = "status")
    public int status;
    @Column(name = "type")
    public String type;
    @Column(name = "breakingNewsId")
    public String breakingNewsId;

    /**
     * Not annotated, so it lives only in memory and reads back false after a reload.
     */
    public boolean isReshView;
}
