package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     注册的时候返回的user类型
 */
class RegisterEven : Serializable {
    //注册返回的用户账户信息
    var user: User? = null
}
