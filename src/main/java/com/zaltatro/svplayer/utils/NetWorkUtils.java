package com.zaltatro.svplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.svplayer.SVPlayerEntry;

/**
 * Network state as the player module sees it, through the context given to SVPlayerEntry.
 */
public final class NetWorkUtils {

    private NetWorkUtils() {
    }

    /** False when no network is connected or the module has no context yet. */
    public static boolean isNetWorkAvailable() {
        Context context = SVPlayerEntry.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
