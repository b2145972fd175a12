/*
 * Pairs a user with a boolean follow state.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class TellGZ_Status implements Serializable {
    public boolean fellow;
    public User user;
}
