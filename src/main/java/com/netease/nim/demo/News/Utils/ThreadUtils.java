package com.netease.nim.demo.News.Utils;

public class ThreadUtils {


    /**
     * Stays 0 until init() runs, so isMainThread(0) is true before that.
     */
    private static int sMainTid;
    /**
     * Private constructor
     */
    private ThreadUtils() {
    }


    /**
     * Records the calling thread's id as the main thread id.
     */
    static void init() {
        // Must be called on the main thread, since later checks compare against this id.
        sMainTid = android.os.Process.myTid();
    }


    /**
     * @return Current used thread name.
     */
    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }


    /**
     * @param tid thread id to check
     * @return whether the id equals the recorded main thread id
     */
    public static boolean isMainThread(int tid) {
        return sMainTid == tid;
    }


}
