package com.netease.nim.demo.News.Bean

import java.io.Serializable

/**
 * @Desc:     AI回答音频或者文字时的Message类型
 */
class AnswerAndNews : Serializable {

    //答案的具体内容
    lateinit var item_list: ArrayList<AnswerAndNewsItem>

}
