/*
 * An RxJava mapping step that ignores the incoming WillReadNews and always makes the single-news
 * request built from the HttpTo given at construction.
 */
package com.netease.nim.demo.News.ActivityUI.Menu

import com.google.gson.Gson
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.WillReadNews
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 读取新闻ID后请求单条新闻
 */
internal class ReadNewsIdAndNewsFunction(private val toDan: HttpTo) : Function<WillReadNews, Observable<Any>> {
    override fun apply(willReadNews: WillReadNews): Observable<Any> {
        // Each emission logs and sends the same toDan object.
        ToolsUtils.showLog("获取单个111111新闻参数", Gson().toJson(toDan))
        return RetrofitDataUtils.getDanGeNews(toDan)
    }

}
