/*
 * Builds request signatures for the Tencent AI API. getParams sorts the parameters by key, drops
 * empty values and joins the rest as URL-encoded key=value pairs. getSignature appends the app_key
 * pair, takes the MD5 via MD5Utils and upper-cases the hex.
 */
package com.netease.nim.demo.utils;

import com.netease.nim.demo.News.Utils.MD5Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 腾讯 AI 接口签名：参数按键名升序，值 URL 编码后拼成 key=value&...，末尾加 app_key，MD5 后转大写。
 * app_key 取自设置（系统属性 tencent.ai.app_key 或环境变量 TENCENT_AI_APP_KEY），代码中不写密钥。
 */
public class TencentAISignSort {

    public static String getSignature(Map<String, String> params) throws IOException {
        // A system property set with this name wins; the environment variable is only its
        // fallback.
        String appKey = System.getProperty("tencent.ai.app_key", System.getenv("TENCENT_AI_APP_KEY"));
        // app_key is appended after the sorted pairs, not sorted in among them.
        String str = getParams(params) + "&app_key=" + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8");
        return MD5Utils.getIntence().getMD5Code(str).toUpperCase();
    }

    /** 参数按键名升序拼成的表单串（值已 URL 编码），空值不参与 */
    public static String getParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy orders keys ascending without changing the caller's map; {b=2, a=1} gives
        // "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // Null or empty values are skipped entirely, key included, so {a=, b=2} gives "b=2".
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            // & goes only between pairs, so no leading or trailing separator appears.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
