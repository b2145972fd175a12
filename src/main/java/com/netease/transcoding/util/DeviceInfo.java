/*
 * Reports device facts from the telephony service: an identifier, whether the mobile data type
 * counts as fast, and a carrier name taken from the subscriber ID prefix. The telephony manager is
 * fetched lazily from the context and then cached. Each public query falls back to a value of its
 * own when the service is missing or throws. The identifier fallback is a random digit string kept
 * in a text file on external storage, so later calls read the same value back.
 */
package com.netease.transcoding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public final class DeviceInfo {
    private TelephonyManager telephonyManager;

    /**
     * Package-visible so LogUtil can read the context and fill in the connectivity manager itself;
     * this class never sets connectivityManager.
     */
    Context context;
    ConnectivityManager connectivityManager;

    public DeviceInfo(Context activity) {
        context = activity;
    }


    /**
     * Returns a value from 0 to max - 1: nextInt(max) is already below max + 1, so the modulo
     * leaves it unchanged, e.g. max 9999 gives 0..9998. max must be positive or nextInt throws.
     */
    private static int getRandom(int max) {
        int random = new Random().nextInt(max) % (max + 1);
        return random;
    }

    /**
     * if there is no device_id, create one and save it into sdcard
     */
    private static String saveRandomDeviceID() {
        // The same fixed file is read first and written only when it is absent, so once created
        // the ID stays the same across calls and restarts.
        String randomDeviceID = Environment.getExternalStorageDirectory() + "/deviceId.txt";

        String thisIsDeviceID = null;

        // 尝试读取device_id
        try {
            File file = new File(randomDeviceID);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                int length = fis.available();

                byte[] buffer = new byte[length];
                fis.read(buffer);

                String res = new String(buffer, "GB2312");
                fis.close();
                thisIsDeviceID = res;
            } else {
                // The string "null" marks a missing file and triggers generation below; if reading
                // throws instead, the value stays a real null, nothing is generated and null is
                // returned.
                thisIsDeviceID = "null";
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        if("null".equals(thisIsDeviceID)){

            int r1 = getRandom(9999);
            int r2 = getRandom(9999);
            int r3 = getRandom(9999);
            int r4 = getRandom(999);

            String s1 = Integer.toString(r1);
            String s2 = Integer.toString(r2);
            String s3 = Integer.toString(r3);
            String s4 = Integer.toString(r4);

            // Numbers are joined without zero padding, so the length varies: 12, 3456, 7 and 89
            // give "123456789"; the result has between 4 and 15 digits.
            thisIsDeviceID = s1 + s2 + s3 + s4;


            // 将生成的device_id 存储起来

            File file = new File(randomDeviceID);
            // A write failure is only printed; the generated ID is still returned, and the next
            // call generates a different one.
            try {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] bytes = thisIsDeviceID.getBytes();

                fos.write(bytes);
                fos.close();

            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return thisIsDeviceID;
    }

    private TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /**
     * 判断是2G,3G,4G
     */
    final boolean isNetworkFast() {
        // Any type not listed, such as the unknown type or 1xRTT, leaves flag false and counts as
        // slow.
        boolean flag = false;
        try {
            int network_type = getTelephonyManager().getNetworkType();
            switch (network_type) {
                case 3:// TelephonyManager.NETWORK_TYPE_UMTS:
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的3G
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    flag = true;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    flag = true;
                    break;
                case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                    // 这个只有API_LEVEL>=13才有，这里就写死了
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD: // api 11 电信3G+
                    flag = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api 9
                    flag = true;
                    break;


            }
        } catch (Exception e) {
            // If the telephony service is missing or throws, the network is treated as fast.
            flag = true;
            return flag;
        }
        return flag;

    }

    /**
     * 获取deviceID
     */
    public final String getDeviceId() {
        telephonyManager = getTelephonyManager();
        String res = null;
        if (telephonyManager != null) {
            try {
                res = telephonyManager.getDeviceId();
                // An absent ID or one beginning with four zeros is not used; the stored or newly
                // generated random ID replaces it.
                if (res == null || res.startsWith("0000")) {
                    res = saveRandomDeviceID();
                }
            } catch (Exception e) {
                res = saveRandomDeviceID();
            }
        } else {
            res = saveRandomDeviceID();
        }
        return res;
    }

    public final String getCarrierName() {
        TelephonyManager telephonyManager = getTelephonyManager();
        String carrierName = null;
        try {
            if (telephonyManager != null) {
                // 获取sim卡的IMSI信息
                String imsi = getTelephonyManager().getSubscriberId();

                // The string "null" is returned for an empty or absent IMSI, a missing service or
                // any exception.
                if (imsi == null || imsi.equals("")) {
                    carrierName = "null";
                } else {
                    // Each known prefix maps to a carrier name in Chinese; an IMSI matching none
                    // of them leaves carrierName as a real null, not the string "null".
                    if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                        carrierName = "中国移动";
                    } else if (imsi.startsWith("46001")) {
                        carrierName = "中国联通";
                    } else if (imsi.startsWith("46003") || imsi.startsWith("46011")) {
                        carrierName = "中国电信";
                    }
                }
            } else {
                carrierName = "null";
            }
        } catch (Exception e) {
            carrierName = "null";
        }
        return carrierName;
    }
}
