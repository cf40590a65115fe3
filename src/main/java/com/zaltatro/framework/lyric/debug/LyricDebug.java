package com.zaltatro.framework.lyric.debug;

import android.util.Log;

/**
 * Debug log of the lyric views.
 */
public class LyricDebug {
    private static final String TAG = "LyricDebug";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
