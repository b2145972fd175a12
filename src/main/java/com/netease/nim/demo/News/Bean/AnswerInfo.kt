package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     AI回答
 */
class AnswerInfo<T> : Serializable {

    //错误码
    var ret: Float = 0.toFloat()

    //错误消息  提示用户的错误内容
    var msg: String? = null

    //AI回答 具体返回的内容  也就是用户提问后 大佬回复的内容
    var data: T? = null
}
