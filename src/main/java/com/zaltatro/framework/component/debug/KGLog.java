package com.zaltatro.framework.component.debug;

import android.util.Log;

/**
 * The app's debug log. Debug output (d, v, i, w and the isDebug guard) is on only while the log
 * tag "KGLog" is loggable at DEBUG (adb shell setprop log.tag.KGLog DEBUG); errors always go out.
 */
public class KGLog {

    private static final String TAG = "KGLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Records an exception that was caught and handled.
     */
    public static void uploadException(Throwable e) {
        Log.e(TAG, "caught exception", e);
    }
}
