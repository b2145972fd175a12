/*
 * Two callbacks, clickOK and clickCancel, each given an untyped Object.
 */
package com.netease.nim.demo.News.Utils;

public interface Buttoninterface {
    void clickOK(Object obj);

    void clickCancel(Object obj);
}
