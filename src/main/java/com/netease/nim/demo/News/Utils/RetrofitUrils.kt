/*
 * Builds Retrofit instances with 10-second read and connect timeouts, Gson conversion and RxJava2
 * call adapters, and assembles signed parameter maps for text, speech, news and labeling requests.
 * Each map builder fills a fresh HashMap with an app id, a seconds timestamp from DateTimeUtil, a
 * random nonce and its own request fields. It then passes the map to
 * TencentAISignSort.getSignature and stores the result under "sign". Signing runs last, so the
 * signature is computed over every other entry. No state is kept between calls.
 */
package com.netease.nim.demo.News.Utils

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.netease.nim.demo.utils.TencentAISignSort
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.HashMap
import java.util.Random
import java.util.concurrent.TimeUnit

object RetrofitUrils {
    /**
     * Every call creates a new OkHttpClient and Retrofit for the given base URL; nothing is
     * cached, so repeated calls give separate clients.
     */
    fun create(url: String): Retrofit {
        val mBuilder = OkHttpClient().newBuilder()
        mBuilder.readTimeout(10, TimeUnit.SECONDS)
        mBuilder.connectTimeout(10, TimeUnit.SECONDS)
        val retrofit = Retrofit.Builder().run {
            //设置baseurl
            baseUrl(url)
            addConverterFactory(GsonConverterFactory.create())//添加Gson转换
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())//添加rxjava转换器
            client(mBuilder.build())
        }.build()
        return retrofit
    }

    fun getAnswerAndNewsMap(msg: String, userid: String, gender: String): Map<String, String> {

        // nonce_str is "fa577ce" plus a number from 0 to 9998 (for example "fa577ce42"), so two
        // requests can share a nonce by chance.
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString() + "")
        //请求随机字符串
        paramMap.put("nonce_str", "fa577ce" + Random().nextInt(9999))
        //输入文本
        paramMap.put("text", msg)

        paramMap.put("user_id", userid)
        // A blank gender falls back to "male", so user_gender is always present in the signed map.
        if (gender.isNullOrBlank() || gender.length == 0) {
            paramMap.put("user_gender", "male")
        } else {
            paramMap.put("user_gender", gender)
        }
        try {
            // The signature covers the map as it stands here, so any new field must be put before
            // this call; on IOException the trace is printed and the map is returned with no sign
            // entry.
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Logs the finished map, sign included, as JSON before returning it.
        ToolsUtils.showLog("参数", Gson().toJson(paramMap).toString())
        return paramMap
    }

    fun getMap(msg: String): Map<String, String> {
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求随机字符串
        paramMap.put("nonce_str", "fa577ce" + Random().nextInt(9999))
        //输入文本
        paramMap.put("question", msg)
        // session comes from AITools.createRandom(false, 8), called anew for each map, so no two
        // calls reuse one value by design.
        paramMap["session"] = AITools.createRandom(false, 8)
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString() + "")
        try {
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return paramMap
    }

    /**
     * The whole recording goes as a single chunk: seq "0" with end "1" marks it as both first and
     * last piece, and source "zh" and target "en" are fixed.
     */
    fun getSoudMap(speech_chunk: String): Map<String, String> {
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString() + "")
        //请求随机字符串
        paramMap.put("nonce_str", "fa577ce" + Random().nextInt(9999))
        //语音转文字有效载荷格
        paramMap.put("format", "9")
        //语音分片序号
        paramMap.put("seq", "0")
        //语音后部标志
        paramMap.put("end", "1")
        //语音会话标识
        paramMap["session_id"] = AITools.createRandom(false, 12)
        //语音数据来源
        paramMap["source"] = "zh"
        //翻译文本目标语言
        paramMap["target"] = "en"
        //语音数据流
        paramMap["speech_chunk"] = speech_chunk
        try {
            // Same ordering rule as the other builders: every field above, including speech_chunk,
            // must be set before signing.
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return paramMap
    }

    /**
     * Only user_id and user_gender vary here; the search text, type "2", time_range "24" and
     * req_num "10" are fixed for every call.
     */
    fun getNewsMap(userid: String, gender: String): Map<String, String> {
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString())
        //请求随机字符串
        paramMap.put("nonce_str", "adcs" + Random().nextInt(9999))
        //返回类型
        paramMap.put("type", "2")//方式一
        //检索文本
        paramMap.put("text", "热点")
        paramMap.put("time_range", "24")
        //返回结果数目
        paramMap.put("req_num", "10")
        paramMap.put("user_id", userid)

        if (gender.isNullOrBlank() || gender.length == 0) {
            paramMap.put("user_gender", "male")
        } else {
            paramMap.put("user_gender", gender)
        }
        try {
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Logs the finished map, sign included, as JSON.
        ToolsUtils.showLog("检索新闻参数", Gson().toJson(paramMap).toString())

        return paramMap
    }

    /**
     * msg + "" stores msg unchanged as the text field.
     */
    fun getBaikeNewsMap(msg: String): Map<String, String> {
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString())
        //请求随机字符串
        paramMap.put("nonce_str", "adcs" + Random().nextInt(9999))
        //热词正文
        paramMap.put("text", msg + "")
        try {
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return paramMap
    }


    fun getLabMap(title: String, content: String): Map<String, String> {
        var paramMap = HashMap<String, String>()
        //请求应用标识
        paramMap.put("app_id", "YOUR_APP_ID")
        //请求随机字符串
        paramMap.put("nonce_str", "fa577ce" + Random().nextInt(9999))
        //请求时间戳（秒级）
        paramMap.put("time_stamp", DateTimeUtil.getTime().toString() + "")
        //文章标题
        if (title.length > 400) {
            paramMap.put("title", title.substring(0, 400))
        } else {
            paramMap.put("title", title)
        }
        //文章内容
        if (content.length > 20000) {
            paramMap.put("content", content.substring(0, 20000))
        } else {
            paramMap.put("content", content)
        }
        try {
            var str = TencentAISignSort.getSignature(paramMap)
            paramMap.put("sign", str)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return paramMap
    }


}
