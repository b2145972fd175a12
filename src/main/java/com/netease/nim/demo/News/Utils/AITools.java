/*
 * Sends a signed question to the external text service at UrlConfig.UrlJCXL. getXL fills a
 * parameter map, using createRandom for the session value, signs it and posts it on a new thread.
 * The result reaches the caller only through the Handler: what=1 with the response body, or
 * what=-1 with an error text. getXL itself returns an empty string every time.
 */
package com.netease.nim.demo.News.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Config.UrlConfig;
import com.netease.nim.demo.utils.TencentAISignSort;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class AITools {

    public final static String APP_ID = "YOUR_APP_ID";

    public static String getXL(final Context context, String userKeyWord, final Handler handler) {
        // With no connection, only a message is shown and the handler never receives anything.
        if (ToolsUtils.isConnectInternet(context)) {
            final HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("app_id", APP_ID);
            // The nonce is a fixed prefix followed by a random number from 0 to 9998.
            paramMap.put("nonce_str", "fa577ce" + new Random().nextInt(9999));
            paramMap.put("question", userKeyWord);
            // This yields 8 characters from the mixed table, at least two of them digits.
            paramMap.put("session", createRandom(false, 8));
            paramMap.put("time_stamp", DateTimeUtil.getTime() + "");
            try {
                // The signature covers every parameter added so far. "sign" is added after it is
                // computed, so it is not part of its own input. If signing throws, the request is
                // still sent, without a sign.
                String sign = TencentAISignSort.getSignature(paramMap);
                paramMap.put("sign", sign);
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Message msg = new Message();
                    try {
                        // 发送请求
                        String resp = HttpUtil.post(UrlConfig.UrlJCXL, "application/x-www-form-urlencoded", TencentAISignSort
                                .getParams(paramMap));
                        msg.what = 1;
                        msg.obj = resp;
                        // The handler must not be null. The message is processed on the thread
                        // that owns the handler's looper, not on this worker thread.
                        handler.sendMessage(msg);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = "数据获取异常！";
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            ToolsUtils.showMsg(context, R.string.network_is_not_available);
        }
        return "";
    }


    /**
     * 产生随机字串,至少包含两个数字
     *
     * @param numberFlag 是否只用数字
     * @param length     字符长度
     */
    public static String createRandom(boolean numberFlag, int length) {
        String retStr = "";
        // The numeric table has 10 characters. The mixed table has 34, the digits plus 24
        // lowercase letters, with no l or o.
        String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        // True means another attempt is needed. The loop keeps going while this is true.
        boolean bDone = true;
        do {
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                double dblR = Math.random() * len;
                // Math.random() is below 1, so intR always falls between 0 and len-1. For example,
                // with len 34, a draw of 0.999 gives 33.
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            // The whole string is regenerated until it has at least two digits. If length is below
            // 2, count can never reach 2 and the loop never exits.
            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);
        return retStr;
    }
}
