/*
 * Reads connectivity through one helper, activeNetwork, which the three public queries share. Each
 * query treats a null context, a missing ConnectivityManager or a network that is not connected as
 * no network. getNetworkType sorts a connected network into Wi-Fi or a mobile generation by its
 * subtype constant. getNetworkName joins the type name, subtype name and extra info into a key
 * that tells networks apart.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's network.
 */
public class NetworkUtils {

    /**
     * TYPE_NONE is -1 so it cannot collide with the 0..3 codes of a connected network.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;

    /** True when a network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** TYPE_NONE, TYPE_WIFI, or the generation of the mobile network (2G, 3G, 4G; 4G when unknown). */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than mobile, such as Ethernet, is reported as TYPE_WIFI, not
        // only Wi-Fi itself.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            // LTE, NETWORK_TYPE_UNKNOWN and any subtype not listed above all end up here as 4G.
            default:
                return TYPE_4G;
        }
    }

    /**
     * A name that tells networks apart, such as "WIFI" or "MOBILE_LTE" (type and subtype, with the
     * extra info when there is some); null with no connected network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        // String.valueOf turns a null type name into the text "null" instead of throwing.
        StringBuilder sb = new StringBuilder(String.valueOf(info.getTypeName()));
        // Empty parts are skipped, so Wi-Fi with no extra info gives just "WIFI".
        if (info.getSubtypeName() != null && info.getSubtypeName().length() > 0) {
            sb.append('_').append(info.getSubtypeName());
        }
        if (info.getExtraInfo() != null && info.getExtraInfo().length() > 0) {
            sb.append('_').append(info.getExtraInfo());
        }
        return sb.toString();
    }

    /**
     * Null for a null context or a missing connectivity service, which every caller reads as not
     * connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
