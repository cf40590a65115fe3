/*
 * Both checks go through activeNetwork, which returns null for a null context or a missing
 * ConnectivityManager, so either check then reports no network instead of failing.
 */
package com.zaltatro.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network.
 */
public class NetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available is a weaker test than connected: a network can be available but not yet
        // connected, which getNetworkType reports as "none".
        return info != null && info.isAvailable();
    }

    /**
     * "wifi" on Wi-Fi, "mobile" on a cellular or other network, "none" without one.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
