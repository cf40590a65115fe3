package com.zaltatro.task;

import android.util.Log;

/** Log of the task chains, under the tag "==TaskLog==". */
public class TaskLog {
    private static final String TAG = "==TaskLog==";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
