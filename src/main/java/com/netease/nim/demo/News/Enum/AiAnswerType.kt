/*
 * Two kinds of AI answer content: plain text or a news list.
 */
package com.netease.nim.demo.News.Enum

enum class AiAnswerType{
    text,
    news_list
}
