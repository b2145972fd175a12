package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     用户的返回实体类
 */
class NewsBackResult<T> : Serializable {

    //用户的实体类对象 具体返回类型根据调用的泛型决定
    var user: T? = null
}
