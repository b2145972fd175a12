/*
 * Writes tagged log lines to a timestamped file on external storage, filtered by a configurable
 * level, and can also mirror them to logcat. One shared instance is reached through instance().
 * initLogFile must run before anything reaches the file, because every file write is skipped until
 * it opens the writer. A new log file starts with a block of device details built with DeviceInfo:
 * model, OS, identifier, network type and carrier. Each level method checks the message level
 * against the configured one, then passes the text to a synchronized writer that stamps it with
 * time, thread and tag.
 */
package com.netease.transcoding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.netease.vcloud.video.AbstractLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil implements AbstractLog.VcloudLog {
    private static final String TAG = "Transcode";

    /**
     * When true, the interface methods also send each message to logcat under the tag prefix plus
     * the caller's tag, independent of the file level.
     */
    public static boolean debug = false;

    /**
     * The holder class is initialised on the first call to instance(), which creates the single
     * shared logger lazily and once.
     */
    private static final class InstanceHolder {
        public static LogUtil instance = new LogUtil();
    }

    public static LogUtil instance() {
        return InstanceHolder.instance;
    }

    /**
     * Null until initLogFile opens a file; after that it stays open for appending for the life of
     * the instance.
     */
    private FileWriter mWriter;

    private DateFormat formatter_file_name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
    private DateFormat formatter_log = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * The default WARN lets error and warning messages reach the file; initLogFile can change it
     * only on the call that opens the file.
     */
    private LogLevel mLogLevel = LogLevel.WARN;

    private LogUtil() {
    }

    /**
     * Any exception stops the collection and returns the lines gathered so far, so the header may
     * be partial but setup never fails here.
     */
    private String collectDeviceInfo(Context context) {
        StringBuilder deviceInfo = new StringBuilder();
        try {
            DeviceInfo deviceUtil = new DeviceInfo(context);

            deviceInfo.append("create_time = " +
                    formatter_log.format(new Date()) + "\n");

            deviceInfo.append("vendor = " + Build.MANUFACTURER + "\n");

            deviceInfo.append("model = " + Build.MODEL + "\n");

            deviceInfo.append("cpuABI = " +
                    Build.CPU_ABI + "\n");

            deviceInfo.append("osVersion = " +
                    Build.VERSION.RELEASE + "\n");

            deviceInfo.append("device_id = " +
                    deviceUtil.getDeviceId() + "\n");

            // 联网状态
            String networkStatus = "no";
            // DeviceInfo leaves this field unset, so it is filled here from the same context.
            if (deviceUtil.connectivityManager == null) {
                deviceUtil.connectivityManager = (ConnectivityManager) deviceUtil.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo info = deviceUtil.connectivityManager
                    .getActiveNetworkInfo();
            // An absent or unavailable active network gives "no"; Wi-Fi and mobile are classified
            // below; any other type is "unknown".
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkStatus = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                    switch (info.getSubtype()) {
                        // Subtype 0 falls back to the type name. A mobile network without a
                        // default proxy host is rated 2G or 3G by DeviceInfo.isNetworkFast, and
                        // one with a proxy is "wap". Any other name leaves the status null,
                        // printed as "network = null".
                        case 0:
                            networkStatus = null;
                            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                                networkStatus = "WIFI";
                            } else if (info.getTypeName().equalsIgnoreCase(
                                    "MOBILE")) {
                                if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                                    if (deviceUtil.isNetworkFast()) {
                                        networkStatus = "3G";
                                    } else {
                                        networkStatus = "2G";
                                    }
                                } else {
                                    networkStatus = "wap";
                                }
                            }
                            break;
                        case 4: // NETWORK_TYPE_CDMA
                        case 1: // NETWORK_TYPE_GPRS
                        case 7: // NETWORK_TYPE_1xRTT
                        case 2: // NETWORK_TYPE_EDGE
                        case 11: // NETWORK_TYPE_IDEN
                            networkStatus = "2G";
                            break;
                        case 15: // NETWORK_TYPE_HSPAP
                        case 14: // NETWORK_TYPE_EHRPD
                        case 12: // NETWORK_TYPE_EVDO_B
                        case 10: // NETWORK_TYPE_HSPA
                        case 9: // NETWORK_TYPE_HSUPA
                        case 8: // NETWORK_TYPE_HSDPA
                        case 6: // NETWORK_TYPE_EVDO_A
                        case 3: // NETWORK_TYPE_UMTS
                            networkStatus = "3G";
                            break;
                        case 13: // NETWORK_TYPE_LTE
                            networkStatus = "4G";
                            break;
                        // Unlisted subtypes use the platform subtype name as is, except the three
                        // named 3G standards, which become "3G".
                        default:
                            networkStatus = info.getSubtypeName();
                            // 中国移动 联通 电信 三种3G制式
                            if ((networkStatus != null && networkStatus
                                    .equalsIgnoreCase("TD-SCDMA"))
                                    || "WCDMA".equalsIgnoreCase(networkStatus)
                                    || "CDMA2000".equalsIgnoreCase(networkStatus)) {
                                networkStatus = "3G";
                            }
                    }
                } else {
                    networkStatus = "unknown";
                }
            } else {
                networkStatus = "no";
            }
            deviceInfo.append("network = " + networkStatus + "\n");

            deviceInfo.append("isp = " + deviceUtil.getCarrierName() + "\n");

            deviceInfo.append("sdk_version = v2.2.0\n");
            // The blank line separates this header from the log entries that follow.
            deviceInfo.append("\r\n");

        } catch (Exception e) {
            // do nothing for we are not able to save the device info
        }
        return deviceInfo.toString();
    }

    /**
     * 记录到sdcard上面。日志文件记录在/Netease/Transcode/你的包名/ 目录下，同时日志文件名带上日期
     */
    private synchronized void printLog(String log, String level, Throwable tr,
                                       String tag) {
        // Checked on each call, so messages are dropped while storage is unmounted even if the
        // writer is open.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {// 如果没有sd卡
            System.out.println("writeLogToFile not ready");
            return;
        }

        String totalLog = "[" + level + "] " +
                formatter_log.format(new Date()) + " " +
                Thread.currentThread().getId() + "/" +
                tag + ": " + log + "\n";

        // With a throwable, the level, time, thread and tag prefix is replaced by the message and
        // stack trace alone.
        if (tr != null) {
            totalLog = log + "\n" +
                    Log.getStackTraceString(tr) + "\n";
        }

        if (mWriter != null) {
            try {
                mWriter.write(totalLog);
                mWriter.flush();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * debug
     * @param tag
     * @param content
     */
    @Override
    public void d(String tag, String content) {
        // Levels are compared by enum position: a debug message needs a configured level of DEBUG
        // (3) or DETAIL (4), so the default WARN (1) keeps it out of the file.
        if (mLogLevel.ordinal() >= LogLevel.DEBUG.ordinal()) {
            printLog(content, "debug", null, tag);
        }
        if (debug) {
            Log.d(TAG + "_" + tag, content);
        }
    }

    /**
     * error
     * @param tag
     * @param content
     */
    @Override
    public void e(String tag, String content) {
        if (mLogLevel.ordinal() >= LogLevel.ERROR.ordinal()) {
            printLog(content, "error", null, tag);
        }
        if (debug) {
            Log.e(TAG + "_" + tag, content);
        }
    }

    /**
     * error,最新信息输出到console
     * @param tag
     * @param content
     * @param tr
     */
    @Override
    public void e(String tag, String content, Throwable tr) {
        if (mLogLevel.ordinal() >= LogLevel.ERROR.ordinal()) {
            printLog(content, "error", tr, tag);
        }
        if (debug) {
            Log.e(TAG + "_" + tag, content, tr);
        }
    }

    /**
     * error
     * @param tag
     * @param content
     * @param printToLogcat 是否同时输出到控制台console
     */
    public void e(String tag, String content, boolean printToLogcat) {
        // printToLogcat takes the place of the debug flag for this overload, so logcat output can
        // be forced per call.
        if (mLogLevel.ordinal() >= LogLevel.ERROR.ordinal()) {
            printLog(content, "error", null, tag);
        }
        if (printToLogcat) {
            Log.e(TAG + "_" + tag, content);
        }
    }

    /**
     * info, 最新信息会输出到console
     * @param tag
     * @param content
     */
    @Override
    public void i(String tag, String content) {
        if (mLogLevel.ordinal() >= LogLevel.INFO.ordinal()) {
            printLog(content, "info", null, tag);
        }
        if (debug) {
            Log.i(TAG + "_" + tag, content);
        }
    }

    /**
     * info
     * @param tag
     * @param content
     * @param printToLogcat 是否同时输出到控制台console
     */
    public void i(String tag, String content, boolean printToLogcat) {
        if (mLogLevel.ordinal() >= LogLevel.INFO.ordinal()) {
            // The content is framed with dashes in both the file and the logcat output.
            printLog("------------ " + content + " ------------", "info", null, tag);
        }
        if (printToLogcat) {
            Log.i(TAG + "_" + tag, "------------ " + content + " ------------");
        }
    }

    public void initLogFile(Context context, LogLevel level) {
        // Only the call that opens the writer has any effect; later calls, including their level,
        // are ignored while a writer exists.
        if (mWriter == null) {
            if (null != level) {
                // A null level keeps the current one.
                mLogLevel = level;
            }

            String now = formatter_file_name.format(new Date());

            // Dots in the package name become folders, e.g. com.example.app gives
            // .../Netease/Transcode/com/example/app/.
            String path = Environment.getExternalStorageDirectory().getPath()
                    + "/Netease/Transcode/" + context.getPackageName().replace(".", "/") + "/";

            File f1 = new File(path);
            if (!f1.exists()) {
                f1.mkdirs();
            }

            // Names are precise to the second, so two initialisations in the same second resolve
            // to the same file.
            String filename = "log_android_transcode_" + now + ".log";

            String fullFilename = path + filename;

            try {
                File f2 = new File(fullFilename);
                // If a file of that name already exists, the writer is not opened, and file
                // logging stays off until a later call succeeds.
                if (!f2.exists()) {
                    boolean newOpen = f2.createNewFile();
                    mWriter = new FileWriter(fullFilename, true);
                    // The device header is written only when createNewFile reports a newly made
                    // file.
                    if (newOpen) {
                        try {
                            mWriter.write(collectDeviceInfo(context));
                            mWriter.flush();
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any throwable is only printed, so initLogFile never throws to the caller.
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * verbose
     * @param tag
     * @param content
     */
    @Override
    public void v(String tag, String content) {
        if (mLogLevel.ordinal() >= LogLevel.DETAIL.ordinal()) {
            printLog(content, "detail", null, tag);
        }
        if (debug) {
            Log.v(TAG + "_" + tag, content);
        }

    }

    /**
     * warning
     * @param tag
     * @param content
     */
    @Override
    public void w(String tag, String content) {
        if (mLogLevel.ordinal() >= LogLevel.WARN.ordinal()) {
            printLog(content, "warning", null, tag);
        }
        if (debug) {
            Log.w(TAG + "_" + tag, content);
        }
    }

    /**
     * warning,最新信息输出到console
     * @param tag
     * @param content
     * @param tr
     */
    @Override
    public void w(String tag, String content, Throwable tr) {
        if (mLogLevel.ordinal() >= LogLevel.WARN.ordinal()) {
            printLog(content, "warning", tr, tag);
        }
        if (debug) {
            // This warning overload mirrors to logcat at error priority, unlike the plain w.
            Log.e(TAG + "_" + tag, content, tr);
        }
    }

    /**
     * Declaration order is the filtering order used by every level method, so inserting or
     * reordering constants changes which messages reach the file.
     */
    public enum LogLevel {
        ERROR,  // 错误
        WARN,   // 警告
        INFO,   // 信息
        DEBUG,
        DETAIL
    }
}
