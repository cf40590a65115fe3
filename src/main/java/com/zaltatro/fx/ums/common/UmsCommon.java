package com.zaltatro.fx.ums.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The local store of the usage reporting. Events are counted on the device; nothing is sent.
 */
public class UmsCommon {
    public static final String TAG = "UmsAgent";
    private static final String PREFS_EVENTS = "ums_events";
    private static final String PREFS_CONFIG = "ums_config";

    /**
     * Counts the event and keeps the time it last happened.
     */
    public static void reportEventCode(Context context, int eventCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_EVENTS, Context.MODE_PRIVATE);
        int count = prefs.getInt("count_" + eventCode, 0) + 1;
        prefs.edit()
                .putInt("count_" + eventCode, count)
                .putLong("time_" + eventCode, System.currentTimeMillis())
                .apply();
        Log.d(TAG, "event " + eventCode + " x" + count);
    }

    /**
     * The stored config value for the key, or "" when there is none.
     */
    public static String getConfigValue(Context context, String key) {
        if (key == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }
}
