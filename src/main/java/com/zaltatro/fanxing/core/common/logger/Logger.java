package com.zaltatro.fanxing.core.common.logger;

import android.util.Log;

/**
 * The app's log. debug and info lines are written only while DEBUG is on; errors and warnings
 * always. A message with arguments is formatted with String.format.
 */
public class Logger {

    private static final String DEFAULT_TAG = "fanxing";

    /** Writes debug and info lines; the debug page switches it. */
    public static boolean DEBUG = false;

    /** Debug mode of the app, switched on the debug page. */
    public static boolean debugEnabled = false;

    /** Use of the production servers in debug builds, switched on the debug page. */
    public static boolean proEnabled = false;

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void info(String tag, String msg, Object... args) {
        if (DEBUG) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void verbose(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
