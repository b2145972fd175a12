/*
 * Holds a fan state code, a following value and a followed string for a user relationship.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class EXT implements Serializable {
    public int fans;//0 = 粉丝  1 = 关注关联粉丝 2 = 关注
    public int following;
    public String followed;//已关注的人
}
