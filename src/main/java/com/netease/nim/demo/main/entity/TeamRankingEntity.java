/*
 * Holds one group ranking row: group id, name, a count, intro, level and icon, each behind a plain
 * getter and setter. Nothing here converts or checks values. The int fields counts and level stay
 * 0 when whatever fills the object never sets them, and the String fields stay null.
 */
package com.netease.nim.demo.main.entity;

/**
 * 群排行条目（team/10001 的 data 数组）
 */
public class TeamRankingEntity extends BaseEntity {
    private String tid;
    private String tname;
    private int counts;
    private String intro;
    private int level;
    private String icon;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
