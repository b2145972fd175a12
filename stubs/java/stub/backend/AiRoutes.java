/*
 * Stand-in for the Tencent AI NLP service (api.ai.qq.com, not the real service): the text chat under
 * /fcgi-bin/nlp/ (the bare directory AITools posts to, and nlp_textchat). It reads the signed form,
 * refuses a request whose app_id, time_stamp, nonce_str or sign is missing (or whose sign does not
 * match when the key setting tencent.ai.app_key is given), refuses an empty question, and answers
 * from the question's own words. Reply: {"ret":0,"msg":"ok","data":{"session","answer"}}.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

final class AiRoutes {
    private AiRoutes() {
    }

    static void register() {
        BackendServer.route("/fcgi-bin/nlp/", AiRoutes::textChat);
        BackendServer.route("/fcgi-bin/nlp/nlp_textchat", AiRoutes::textChat);
    }

    static JSONObject textChat(BackendServer.Request request) throws Exception {
        Map<String, String> form = form(request.text());
        String[] fields = {"app_id", "time_stamp", "nonce_str", "sign"};
        for (int i = 0; i < fields.length; i++) {
            if (form.getOrDefault(fields[i], "").isEmpty()) {
                return reply(16385 + i, "缺少 " + fields[i] + " 参数", form.get("session"), "");
            }
        }
        String key = System.getProperty("tencent.ai.app_key");
        // Without the tencent.ai.app_key setting, any non-empty sign passes here, whereas the real
        // service always checks the signature against the app's key.
        if (key != null && !key.isEmpty() && !sign(form, key).equals(form.get("sign"))) {
            return reply(16388, "不合法的签名", form.get("session"), "");
        }
        String question = form.getOrDefault("question", "").trim();
        if (question.isEmpty()) {
            return reply(16390, "问题不能为空", form.get("session"), "");
        }
        return reply(0, "ok", form.get("session"), answer(question));
    }

    /** A reply made of the question's words: its topic, and whether it was asked as a question. */
    static String answer(String question) {
        boolean asked = question.matches(".*([?？]|吗|呢|什么|怎么|为什么|哪|谁|几)[?？!！。]*$")
                || question.matches("^(什么|怎么|为什么|哪|谁).*");
        String topic = question.replaceAll("[?？!！。，,~\\s]+$", "")
                .replaceAll("(吗|呢|吧|啊|呀)$", "")
                .replaceAll("^(请问|请|你知道|告诉我)", "");
        if (topic.isEmpty()) {
            topic = question;
        }
        return asked ? "关于「" + topic + "」，我知道的还不多，换个说法再问问我吧。"
                : "你说的是「" + topic + "」，我记下了，想聊聊「" + topic + "」的哪方面？";
    }

    private static JSONObject reply(int ret, String msg, String session, String answer) {
        JSONObject data = new JSONObject();
        data.put("session", session == null ? "" : session);
        data.put("answer", answer);
        JSONObject reply = new JSONObject();
        reply.put("ret", ret);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The service's signature: sorted non-empty fields (sign left out), URL-encoded, then app_key; MD5 upper-case. */
    private static String sign(Map<String, String> form, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
        }
        sb.append("app_key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
