package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc: 客户端统一请求实体
 */
class NewsRequestData<T> : Serializable {

    //请求信息的基本参数
    var base: Base? = null

    //和后台具体约定好的参数列表
    var params: T? = null

    /**
     * 具体约定好的参数的数据类
     */
    class Base {

        //错误码
        lateinit var code: String

        //具体错误原因描述 或者代表描述 返回给客户端看的
        lateinit var msg: String
    }
}
