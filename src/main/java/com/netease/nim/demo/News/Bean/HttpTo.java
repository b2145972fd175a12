/*
 * Request envelope pairing the shared BaseTo header with per-call parameters.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.Map;

public class HttpTo implements Serializable {
    public BaseTo base;
    public Map<String, Object> params;

    @Override
    public String toString() {
        return "HttpTo{" +
                "base=" + base.toString() +
                ", params=" + params +
                '}';
    }
}
