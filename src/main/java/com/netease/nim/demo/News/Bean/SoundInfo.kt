package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     语音翻译数据
 */
class SoundInfo : Serializable {

    //源语言文字    实际为翻译之前的语言文字
    lateinit var source_text: String
    //翻译后的目标语言内容   翻译后的内容
    lateinit var target_text: String
    //标识语言的唯一id
    lateinit var session_id: String
    //是否结束
    var end: Int = 0
    //序号
    var seq: Int = 0
}
