/*
 * Holds a token, user id, name and head image url from a login result.
 */
package com.netease.nim.demo.News.Bean;

public class OtherLoginBean {
    public String token;
    public String userId;
    public String name;
    public String headImageUrl;
}
