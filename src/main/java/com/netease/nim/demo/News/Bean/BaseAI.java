/*
 * Getter/setter bean of a chat-answer reply. The nested Data carries the session value and the
 * answer text, and each field stays null or 0 until it is set.
 */
package com.netease.nim.demo.News.Bean;

/**
 * 智能问答（腾讯 AI 文本聊天）的返回：ret 为 0 表示成功，msg 为提示，data 为回答
 */
public class BaseAI {

    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Reply body: the session value and the answer text, both null until set.
     */
    public static class Data {
        private String session;
        private String answer;

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
