/*
 * Carries returned tag data as one nullable string, null until set.
 */
package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     返回的标签信息
 */
class NewsLab : Serializable {

    var tags: String? = null
}
