package com.zaltatro.shortvideo.common.utils;

import android.util.Log;

/**
 * Logging of the short-video modules. Debug and info lines are written only while
 * {@link #DEBUG} is on; errors always.
 */
public final class LogUtil {

    private static final String DEFAULT_TAG = "ShortVideo";

    public static boolean DEBUG = false;

    private LogUtil() {
    }

    public static void debug(String msg) {
        if (DEBUG) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** The message is {@code String.format(format, args)}. */
    public static void debug(String format, Object... args) {
        if (DEBUG) {
            Log.d(DEFAULT_TAG, String.format(format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** The message is {@code String.format(format, args)}. */
    public static void error(String format, Object... args) {
        Log.e(DEFAULT_TAG, String.format(format, args));
    }
}
