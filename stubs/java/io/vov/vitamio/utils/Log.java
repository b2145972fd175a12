/*
 * Stand-in for Vitamio (not served): its log helper, over android.util.Log.
 */
package io.vov.vitamio.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
