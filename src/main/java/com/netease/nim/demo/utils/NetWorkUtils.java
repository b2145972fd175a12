/*
 * Reads the active network from ConnectivityManager and reduces it to a small int code. A missing
 * service, no active network, or one that is not yet connected all give the no-network code.
 */
package com.netease.nim.demo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Kind of the active network: 0 none, 1 wifi, 2 mobile or other. */
public class NetWorkUtils {

    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than Wi-Fi, such as Ethernet, returns 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
