/*
 * Plain holder of one group's details as public mutable fields with no logic. It extends
 * BaseEntity so it can travel in BaseEntity-bounded result lists.
 */
package com.netease.nim.demo.main.entity;

import java.util.List;

/**
 * 群详细信息
 */

public class GroupDetailsInfo extends BaseEntity{
    public List<String> avatars;
    public String broadcast;
    public String icon;
    public String intro;
    public String joinMode;
    public String level;
    public String msg;
    public String owner;
    public String sort;
    public String tname;
    public String tid;
    public int counts;
}
