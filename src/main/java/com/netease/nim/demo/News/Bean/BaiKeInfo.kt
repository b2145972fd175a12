package com.netease.nim.demo.News.Bean

/**
 * @Desc:     百科知识
 */
class BaiKeInfo {

    /**
     * 百科类数据
     */
    var content: String? = null
}
