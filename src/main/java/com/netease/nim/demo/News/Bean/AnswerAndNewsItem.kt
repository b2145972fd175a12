package com.netease.nim.demo.News.Bean

import com.netease.nim.demo.News.Enum.AiAnswerType
import java.io.Serializable

/**
 * AI回答音频或者文字的内容类
 */
class AnswerAndNewsItem : Serializable {
    //文字  or 音频
    lateinit var type: AiAnswerType
    //答案内容
    lateinit var text: String
    //来源提供者
    lateinit var provider: String
    //匹配分数 
    var score: Float = 0f
    //新闻列表 携带的新闻列表
    lateinit var news_list: ArrayList<LabInfo>
}
