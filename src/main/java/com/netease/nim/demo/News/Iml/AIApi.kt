/*
 * Declares Retrofit POST endpoints for the NLP services: news chat, speech translation, text chat,
 * news tagging, news search and encyclopedia search. Each method is form-encoded, so every map
 * entry is sent as one form field and the caller must supply all parameters. The reply is parsed
 * into AnswerInfo, which wraps a payload type specific to each call.
 */
package com.netease.nim.demo.News.Iml

import com.netease.nim.demo.News.Bean.Answer
import com.netease.nim.demo.News.Bean.AnswerAndNews
import com.netease.nim.demo.News.Bean.AnswerAndNewsItem
import com.netease.nim.demo.News.Bean.AnswerInfo
import com.netease.nim.demo.News.Bean.BaiKeInfo
import com.netease.nim.demo.News.Bean.LabInfo
import com.netease.nim.demo.News.Bean.SoundInfo

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HTTP

interface AIApi {
    /**
     * Posts to nlp_newschat and parses the payload as AnswerAndNews, whereas getXL yields a plain
     * Answer for nlp_textchat.
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path ="nlp_newschat", hasBody = true)
     fun getAnswerAndNews(
        @FieldMap map: Map<String, String>): Observable<AnswerInfo<AnswerAndNews>>

    /**
     * 语音翻译
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path = "nlp_speechtranslate",hasBody=true)
     fun getSoudZH(@FieldMap map: Map<String, String>): Observable<AnswerInfo<SoundInfo>>

    /**
     * 文本聊天
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path = "nlp_textchat",hasBody=true)
     fun getXL(@FieldMap map: Map<String, String>): Observable<AnswerInfo<Answer>>


    /**
     * Posts to nlp_newstagging for LabInfo. Like every path here, it has no leading slash, so
     * Retrofit resolves it against the base URL's path.
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path = "nlp_newstagging",hasBody=true)
     fun getLabs(@FieldMap map: Map<String, String>):Observable<AnswerInfo<LabInfo>>

    /**
     * 新闻
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path = "nlp_newssearch",hasBody=true)
     fun getLabNews(@FieldMap map: Map<String, String>):Observable<AnswerInfo<AnswerAndNewsItem>>
    /**
     * 百科
     */
    @FormUrlEncoded
    @HTTP(method = "POST", path = "nlp_baikesearch",hasBody=true)
     fun baikeSearch(@FieldMap map: Map<String, String>):Observable<AnswerInfo<BaiKeInfo>>

}
