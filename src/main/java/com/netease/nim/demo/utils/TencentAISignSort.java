package com.netease.nim.demo.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 腾讯 AI 接口签名：参数按键名升序、值做 URL 编码后拼成 key=value&...，末尾加 app_key=密钥，
 * 取 MD5 大写。密钥来自设置（系统属性 tencent.ai.app_key），不写在代码里。
 */
public class TencentAISignSort {

    /** 存放应用密钥的设置项 */
    public static final String APP_KEY_SETTING = "tencent.ai.app_key";

    public static String getSignature(Map<String, String> params) throws IOException {
        String appKey = System.getProperty(APP_KEY_SETTING);
        if (appKey == null || appKey.isEmpty()) {
            throw new IOException("未设置 " + APP_KEY_SETTING);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
            }
        }
        sb.append("app_key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** 表单请求体（application/x-www-form-urlencoded） */
    public static String getParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
