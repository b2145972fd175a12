/*
 * Stand-in for the NetEase vcloud video SDK (not served): the SDK's log sink.
 */
package com.netease.vcloud.video;

public abstract class AbstractLog {
    private static VcloudLog log;

    public interface VcloudLog {
        void i(String tag, String content);

        void d(String tag, String content);

        void v(String tag, String content);

        void w(String tag, String content);

        void w(String tag, String content, Throwable tr);

        void e(String tag, String content);

        void e(String tag, String content, Throwable tr);
    }

    public static void init(VcloudLog vcloudLog) {
        log = vcloudLog;
    }
}
