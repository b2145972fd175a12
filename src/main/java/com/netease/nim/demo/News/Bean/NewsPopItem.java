/*
 * One notification entry: its kind in type, the ids of the news items and targets involved, event
 * dates held as strings, and a numeric result.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class NewsPopItem implements Serializable {
    public String newsChainId;
    public String id;
    public String title;
    public String data;
    public String targetId;
    //回复、订阅、点赞、信用分变化、传谣、审核、举报
    public String type;
    public String date;
    public String newsId;
    public String relatedNewsId;
    public String suggestion;
    public String status;
    public String target;
    public String url;
    public String releaseDate;
    public String auditDate;
    public String dingDate;
    public String addDate;
    public int result;
}
