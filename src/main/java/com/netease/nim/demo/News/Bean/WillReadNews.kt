package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     即将阅读的新闻
 */
class WillReadNews : Serializable {

    //新闻ID
    var newsId: String? = null

    //新闻发布日期
    var releaseDate: Long = 0

    //新闻类型
    var type: String? = null
}
