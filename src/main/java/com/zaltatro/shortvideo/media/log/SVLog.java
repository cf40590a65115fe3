/*
 * Static wrappers that pass a tag and message to android.util.Log at info, debug or error level.
 * String.valueOf turns a null message into the text "null".
 */
package com.zaltatro.shortvideo.media.log;

import android.util.Log;

/**
 * Log of the media modules, on android.util.Log.
 */
public final class SVLog {

    private SVLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
