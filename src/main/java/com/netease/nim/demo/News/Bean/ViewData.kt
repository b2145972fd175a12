package com.netease.nim.demo.News.Bean

/**
 * @Desc:     视图展示类 主要展示和用户进行交互的内容 问题
 */
class ViewData<T> {

    //具体内容  回复数据
    lateinit var data: AnswerInfo<Answer>

    //携带的标签数据
    var lab: T? = null
}
