/*
 * Holds a fetched history conversation list with its chat room and display fields.
 */
package com.netease.nim.demo.News.Bean

/**
 * @Desc:     获取历史对话列表实体类
 */
class HistoryDataInfo {

    var background: String? = null

    var chatRoomId: String? = null

    var finishedTip: String? = null

    var from: String? = null

    /**
     * Nullable, yet starts at 0L rather than null.
     */
    var releaseDate: Long? = 0L

    //所有的历史对话列表
    lateinit var data: ArrayList<HistoryInfo>
    //没有数据的提示消息
    var unfinishedTip: String? = null


    var setup: Boolean? = false
}
