package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc: 为用户选择的推荐标签 时的标签实体类
 */
class Lab : Serializable {
    //标签 就是你在选择或关注的时候 所看到的标签名称
    lateinit var tag: String
    //分数
    var score: Float = 0.toFloat()
    //标签类型
    var labType: Int = 0
    //其他新闻消息
    var otherNewsMessage: String? = null
}
