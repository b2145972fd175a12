/*
 * Declares Retrofit POST endpoints for news history, news tags, IDs of news to preload,
 * single-news detail, and user creation, lookup, update, binding, registration and verification
 * codes. Every method sends one HttpTo object as the request body, serialized by whatever
 * converter is registered with Retrofit. Each goes to a numbered path, and where a version is
 * given it is a literal query string inside that path. Replies are parsed into NewsRequestData
 * around a payload specific to each call. The account calls that return a user nest
 * NewsBackResult<User> in it, while the three code-sending calls leave the payload as Any.
 * getDanGeNews returns a bare Observable<Any> with no typed result. With Retrofit's RxJava
 * adapter, a request is sent only when its Observable is subscribed.
 */
package com.netease.nim.demo.News.Iml

import com.netease.nim.demo.News.Bean.HistoryDataInfo
import com.netease.nim.demo.News.Bean.HttpTo
import com.netease.nim.demo.News.Bean.NewsBackResult
import com.netease.nim.demo.News.Bean.NewsLab
import com.netease.nim.demo.News.Bean.NewsRequestData
import com.netease.nim.demo.News.Bean.User
import com.netease.nim.demo.News.Bean.WillReadNews

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.HTTP

// 定义一个 Retrofit 请求类型接口
interface NewsApiImpl {
    /**
     * 读取历史列表
     */
    @HTTP(method = "POST", path = "news/10026?ver=1.1",hasBody=true)
    fun getHistoryNews(@Body httpTo: HttpTo):Observable<NewsRequestData<HistoryDataInfo>>
    /**
     * 获取新闻详情标签
     */
    @HTTP(method = "POST", path = "news/10027?ver=1.0",hasBody=true)
     fun getNewsLabsByNewsId(@Body httpTo:HttpTo):Observable<NewsRequestData<NewsLab>>

    /**
    *获取预先读取新闻id
     */
    @HTTP(method = "POST", path = "news/10028?ver=1.0",hasBody=true)
     fun getReadNewsId(@Body httpTo:HttpTo):Observable<NewsRequestData<WillReadNews>>

    /**
     * 获取单个新闻详细
     */
    @HTTP(method = "POST", path = "news/10016?ver=1.1",hasBody=true)
     fun getDanGeNews(@Body httpTo:HttpTo):Observable<Any>
    /**
     * 获取库尔族用户信息
     */
    @HTTP(method = "POST", path = "user/10001?ver=1.0",hasBody=true)
     fun createUserUrl(@Body httpTo:HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>

    /**
     * 根据库尔族token获取用户信息
     */
    @HTTP(method = "POST", path = "user/10007",hasBody=true)
     fun getUserInfo(@Body httpTo:HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>

    /**
     * Posts to user/10026 and shares its HttpTo body and its NewsRequestData<NewsBackResult<User>>
     * result with getUserInfo and getUserInfo3, so one reply handler can serve all three. Only the
     * path and the fields the caller puts into HttpTo tell these calls apart.
     */
    @HTTP(method = "POST", path = "user/10026?ver=1.0",hasBody=true)
    /**
     * 更新用户信息
     */
     fun getUserInfo2(@Body httpTo: HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>


    /**
     * 其他软件请求绑定
     */
    @HTTP(method = "POST", path = "user/10021?ver=1.0",hasBody=true)
     fun getUserInfo3(@Body httpTo: HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>

    /**
     * （首次）发送登陆验证码
     */
    @HTTP(method = "POST", path = "user/10011?ver=1.0",hasBody=true)
     fun sendLoginCode(@Body httpTo: HttpTo):Observable<NewsRequestData<Any>>

    /**
     * 发送绑定验证码
     */
    @HTTP(method = "POST", path = "user/10024?ver=1.0",hasBody=true)
     fun sendBindCode(@Body httpTo: HttpTo):Observable<NewsRequestData<Any>>
    /**
     *小说绑定接口
     */
    @HTTP(method = "POST", path = "user/10023?ver=1.0",hasBody=true)
     fun getOtherBind(@Body httpTo: HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>

    /**
     *发送小说注册验证码接口
     */
    @HTTP(method = "POST", path = "user/10010",hasBody=true)
     fun sendRegisterCode(@Body httpTo: HttpTo):Observable<NewsRequestData<Any>>

    /**
     *小说注册接口
     */
    @HTTP(method = "POST", path = "user/10022?ver=1.0",hasBody=true)
     fun getOtherRegist(@Body httpTo: HttpTo):Observable<NewsRequestData<NewsBackResult<User>>>
}
