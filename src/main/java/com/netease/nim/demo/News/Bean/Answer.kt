package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     AI回答 用户问题后 实际返回的问题答案
 */
class Answer : Serializable {

    //AI回答的问题
    var answer: String? = null
    //市内获取的session  后面在发送问题的时候 需要携带过去
    var session: String? = null
}
