/*
 * Event object with a single boxed isNow flag that starts false.
 */
package com.netease.nim.demo.News.Bean;

public class SwPointCloseEvent {

    public Boolean isNow = false;

    public SwPointCloseEvent() {
    }
}
