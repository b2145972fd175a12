/*
 * Three flags recording which news menu types are turned on.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

public class MenuStatus implements Serializable {

    public boolean typeLast;//最新
    public boolean typeHot;//热点
    public boolean typeDing;//订阅

}
