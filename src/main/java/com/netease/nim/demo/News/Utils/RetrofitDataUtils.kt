/*
 * Wraps calls to two HTTP services, the app's news backend and an NLP API, as RxJava Observables.
 * Each public method builds a Retrofit interface on a fixed base URL, calls one endpoint and
 * mostly maps the reply through a private Function. That Function checks the status in the
 * response envelope and either unwraps the payload or throws. News replies carry a base code that
 * must equal "000"; AI replies carry a numeric ret that must be zero. Anything thrown inside map
 * reaches the subscriber as onError, not as a crash.
 */
package com.netease.nim.demo.News.Utils

import com.google.gson.Gson
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.Bean.Answer
import com.netease.nim.demo.News.Bean.AnswerAndNews
import com.netease.nim.demo.News.Bean.AnswerInfo
import com.netease.nim.demo.News.Bean.BaiKeInfo
import com.netease.nim.demo.News.Bean.DataErrException
import com.netease.nim.demo.News.Bean.HistoryDataInfo
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.LabInfo
import com.netease.nim.demo.News.Bean.NewsBackResult
import com.netease.nim.demo.News.Bean.NewsLab
import com.netease.nim.demo.News.Bean.NewsRequestData
import com.netease.nim.demo.News.Bean.SoundInfo
import com.netease.nim.demo.News.Bean.User
import com.netease.nim.demo.News.Bean.WillReadNews
import com.netease.nim.demo.News.Iml.AIApi
import com.netease.nim.demo.News.Iml.NewsApiImpl
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.vov.vitamio.utils.Log

/**
 * The object holds no per-call state: every method asks RetrofitUrils for a client on its base URL
 * and creates the API proxy again on each call.
 */
object RetrofitDataUtils {

    //获取单个新闻，不做结果处理
    fun getDanGeNews(httpTo: HttpTo): Observable<Any> {
        // No map step follows, so the raw reply is emitted as is, and a failing base code in it is
        // not turned into an error here.
        Log.e("getDanGeNews", httpTo.toString())
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getDanGeNews(httpTo)
    }

    //验证码 获取
    // A sent code may come back with no params; Unit stands in for them, as RxJava 2's map
    // takes no null.
    fun sendLoginCode(httpTo: HttpTo): Observable<Any> {
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .sendLoginCode(httpTo)
            .map { HttpResultNewsFunc<Any>().apply(it) ?: Unit }
    }

    //绑定获取验证码
    fun sendBindCode(httpTo: HttpTo): Observable<Any> {
        ToolsUtils.showLog("获取绑定验证码参数", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .sendBindCode(httpTo)
            .map { HttpResultNewsFunc<Any>().apply(it) ?: Unit }
    }

    //注册 验证码 获取
    fun sendRegisterCode(httpTo: HttpTo): Observable<Any> {
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .sendRegisterCode(httpTo)
            .map { HttpResultNewsFunc<Any>().apply(it) ?: Unit }
    }

    //获取 标签
    fun getNewsLabsByNewsId(httpTo: HttpTo): Observable<NewsLab> {
        // The payload type is inferred from the return type. If params comes back null, RxJava 2
        // map rejects the null with a NullPointerException delivered as onError, unlike the
        // send-code methods that substitute Unit.
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getNewsLabsByNewsId(httpTo)
            .map(HttpResultNewsFunc())
    }

    //获取用户信息
    fun getUserInfo(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("获取用户信息参数", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getUserInfo(httpTo)
            .map(HttpResultNewsFunc())
    }

    //获取用户信息2
    fun getUserInfo2(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("获取用户信息参数2", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getUserInfo2(httpTo)
            .map(HttpResultNewsFunc())
    }

    //第三方登录
    fun otherLogin(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("第三方登录——", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getUserInfo3(httpTo)
            .map(HttpResultNewsFunc())
    }

    //第三方注册
    fun otherRegist(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("第三方注册——", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getOtherRegist(httpTo)
            .map(HttpResultNewsFunc())
    }

    //第三方手机绑定
    fun otherBind(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("第三方绑定手机号——", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getOtherBind(httpTo)
            .map(HttpResultNewsFunc())
    }

    //创建用户
    fun createUserUrl(httpTo: HttpTo): Observable<NewsBackResult<User>> {
        ToolsUtils.showLog("创建用户参数", Gson().toJson(httpTo))
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .createUserUrl(httpTo)
            .map(HttpResultNewsFunc())
    }

    //获取历史新闻
    fun getHistoryNews(httpTo: HttpTo): Observable<HistoryDataInfo> {
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getHistoryNews(httpTo)
            .map(HttpResultNewsFunc())
    }

    //获取阅读新闻 id
    fun getReadNewsId(httpTo: HttpTo): Observable<WillReadNews> {
        // This method uses the stricter HttpResultNewsFunc2, so a success reply without a usable
        // news id still ends in onError.
        return RetrofitUrils.create("https://test.newsapp.example/app/")
            .create(NewsApiImpl::class.java)
            .getReadNewsId(httpTo)
            .map(HttpResultNewsFunc2())
    }

    //百科关键词搜索
    fun baikeSearch(map: Map<String, String>): Observable<BaiKeInfo> {
        // The AI endpoints take a prebuilt parameter map rather than an HttpTo, and their replies
        // are unwrapped by HttpResultAiFunc.
        return RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/")
            .create(AIApi::class.java)
            .baikeSearch(map)
            .map(HttpResultAiFunc())
    }

    //兴趣 获取 标签
    fun getXL(map: Map<String, String>): Observable<Answer> {
        return RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/")
            .create(AIApi::class.java)
            .getXL(map)
            .map(HttpResultAiFunc())
    }

    //新闻 标签获取
    fun getAnswerAndNews(map: Map<String, String>): Observable<AnswerAndNews> {
        return RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/")
            .create(AIApi::class.java)
            .getAnswerAndNews(map)
            .map(HttpResultAiFunc())
    }

    //动作 标签获取
    fun getLabs(map: Map<String, String>): Observable<LabInfo> {
        return RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/")
            .create(AIApi::class.java)
            .getLabs(map)
            .map(HttpResultAiFunc())
    }

    //语音合成
    fun getSoudZH(map: Map<String, String>): Observable<SoundInfo> {
        return RetrofitUrils.create("https://api.ai.qq.com/fcgi-bin/nlp/")
            .create(AIApi::class.java)
            .getSoudZH(map)
            .map(HttpResultAiFunc())
    }

    /**
     * Unwraps AnswerInfo replies from the AI endpoints: it yields data when ret is zero and throws
     * otherwise.
     */
    private class HttpResultAiFunc<T> : Function<AnswerInfo<T>, T?> {
        @Throws(Exception::class)
        override fun apply(httpResult: AnswerInfo<T>): T? {
            // Any nonzero ret fails, e.g. ret = 0 returns data, while ret = 1 throws with the text
            // DemoCache.errStrAi(1, "未知异常！") produces.
            if (httpResult.ret != .0f) {
                ToolsUtils.showLog("异常信息", Gson().toJson(httpResult))
                throw Exception(DemoCache.errStrAi(httpResult.ret, "未知异常！"))
            }
            // data may be null even on success; RxJava 2 map then raises a NullPointerException
            // downstream.
            return httpResult.data
        }
    }

    /**
     * Success code shared by all three News functions; base.code is compared to it as a string, so
     * "0" or "000 " counts as failure.
     */
    private val scuess = "000"

    /**
     * Unwraps NewsRequestData: checks base.code, then returns params, which may be null.
     */
    private class HttpResultNewsFunc<T> : Function<NewsRequestData<T>, T?> {
        @Throws(Exception::class)
        override fun apply(httpResult: NewsRequestData<T>): T? {

            // The whole envelope is logged before any check, so failed replies are logged too.
            ToolsUtils.showLog("返回数据(News)", Gson().toJson(httpResult))

            //success
            if (scuess != httpResult.base!!.code) {
                // The server's message and code are copied into the exception so subscribers can
                // tell failures apart by errCode; a missing base makes the !! above throw
                // NullPointerException instead.
                val err = DataErrException()
                err.myMessage = httpResult.base!!.msg
                err.errCode = httpResult.base!!.code
                throw err
            }
            // params is returned without a null check; see the note at getNewsLabsByNewsId for
            // what a null does in map.
            return httpResult.params
        }
    }

    /**
     * Same code check as HttpResultNewsFunc, but bound to WillReadNews and requiring a non-empty
     * news id.
     */
    private class HttpResultNewsFunc2 : Function<NewsRequestData<WillReadNews>, WillReadNews?> {
        @Throws(Exception::class)
        override fun apply(httpResult: NewsRequestData<WillReadNews>): WillReadNews? {

            ToolsUtils.showLog("返回数据(getReadNewsId)", "" + Gson().toJson(httpResult))

            //success
            if (scuess != httpResult.base!!.code) {
                val err = DataErrException()
                err.myMessage = httpResult.base!!.msg
                err.errCode = httpResult.base!!.code
                throw err
            }
            //没有可用的新闻 id 时抛出异常
            return if (httpResult.params != null && "" != StringUtils.removeAnyTypeStr(httpResult.params!!.newsId))
                // Reached only when params is non-null and its newsId is not empty after
                // StringUtils.removeAnyTypeStr.
                httpResult.params//返回 result 对象
            else {
                val err = DataErrException()
                // isErr is set with no message or code, which separates "no news id" from a server
                // error code carrying errCode.
                err.isErr = true
                throw err
            }
        }
    }

    /**
     * Like HttpResultNewsFunc, but it also turns a null params into a DataErrException, so callers
     * see a typed error rather than a NullPointerException.
     */
    private class HttpResultNewsFunc3<T> : Function<NewsRequestData<T>, T?> {
        @Throws(Exception::class)
        override fun apply(httpResult: NewsRequestData<T>): T? {

            ToolsUtils.showLog("返回数据(News)", "" + Gson().toJson(httpResult))

            //success
            if (scuess != httpResult.base!!.code) {
                val err = DataErrException()
                err.myMessage = httpResult.base!!.msg
                err.errCode = httpResult.base!!.code
                throw err
            }
            //没有数据时同样抛出异常
            if (httpResult.params == null) {
                // Here base.code equals "000", so the exception carries the success code and
                // message; only the null params marks the failure.
                val err = DataErrException()
                err.myMessage = httpResult.base!!.msg
                err.errCode = httpResult.base!!.code
                throw err
            }
            return httpResult.params//返回 result 对象
        }
    }
}
