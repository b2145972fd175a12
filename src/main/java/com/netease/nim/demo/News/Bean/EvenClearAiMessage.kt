package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     清除AI聊天列表
 */
class EvenClearAiMessage : Serializable {

    /**
     * 是否处理完成
     */
    var isOk: Boolean = true
}
