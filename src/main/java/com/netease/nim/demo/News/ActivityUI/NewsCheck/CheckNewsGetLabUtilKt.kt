/*
 * Top-level state for the tag lookup: one CompositeDisposable shared by every CheckNewsGetLabUtil
 * instance, and an AIApi Retrofit service.
 */
package com.netease.nim.demo.News.ActivityUI.NewsCheck

import com.netease.nim.demo.News.Iml.AIApi
import com.netease.nim.demo.News.Utils.RetrofitUrils
import io.reactivex.disposables.CompositeDisposable

internal var disposables :CompositeDisposable = CompositeDisposable()

    private val api = RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/").create(
            AIApi::class.java)
