/*
 * Wraps a Map so it can travel in an Intent; every value in it must also be Serializable for that
 * to succeed.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放进 Intent 的 Map（投票结果：投票项id → 票数变化）
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
