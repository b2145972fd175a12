/*
 * Stores a past vote as a row of the xUtils HistoryInfo table. It has up to five option texts in
 * the fixed columns options1 to options5, plus a status and a release time.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 历史投票
 */
@Table(name = "HistoryInfo")
public class HistoryInfo implements Serializable {
    /**
     * Local row key, separate from the id string column below.
     */
    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "id")
    public String id;
    @Column(name = "status")
    public int status;
    @Column(name = "options1")
    public String options1;
    @Column(name = "options2")
    public String options2;
    @Column(name = "options3")
    public String options3;
    @Column(name = "options4")
    public String options4;
    @Column(name = "options5")
    public String options5;
    @Column(name = "releaseDate")
    public long releaseDate;
    @Column(name = "title")
    public String title;
}
