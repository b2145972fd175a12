/*
 * Looks up a news item's tags by its id and broadcasts them over EventBus. The request carries uid
 * and token in base and newsId in params. It is sent on the IO scheduler only when the device is
 * online, and its subscription goes into the shared top-level disposables container.
 */
package com.netease.nim.demo.News.ActivityUI.NewsCheck

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.hm.op.yg_news.R
import com.netease.nim.demo.News.Bean.BaseTo
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.NewsLab
import com.netease.nim.demo.News.Bean.TagListEvent
import com.netease.nim.demo.News.Utils.RetrofitDataUtils
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.ToolsUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 *    Function  : 查看新闻通过新闻ID获取新闻标签
 **/
class CheckNewsGetLabUtil {
    private var tagList = ""

    fun getNewsLabsByNewsId(newsId: String, uid: String, token: String, context: Context) {
        val to = HttpTo()
        val base = BaseTo()
        base.uid = uid
        base.token = token
        // Only newsId goes into params, while the caller's identity travels in base.
        val map: MutableMap<String, Any> = HashMap()
        map["newsId"] = newsId
        to.base = base
        to.params = map
        Log.e("AAASA_send_", Gson().toJson(map))
        // When offline, no request is made and a network error message is shown instead.
        if (ToolsUtils.isConnectInternet(context)) {
            // Results arrive on the main thread, and errors are only printed.
            disposables.add(RetrofitDataUtils.getNewsLabsByNewsId(to)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ mNewsLab: NewsLab ->
                        val s = mNewsLab.tags //获取接口的标签，再对其解析
                        // The tags are cleaned first, and a null or empty result posts no event.
                        val tags = StringUtils.removeAnyTypeStr(s)
                        if (!tags.isNullOrEmpty()) {
                            var mTagListEvent: TagListEvent = TagListEvent()
                            mTagListEvent.msg = (tags)
                            EventBus.getDefault().post(mTagListEvent)
                        }
                    }) { throwable -> throwable.printStackTrace() })
        } else {
            ToolsUtils.showMsg(context, R.string.err_network)
        }
    }
}
