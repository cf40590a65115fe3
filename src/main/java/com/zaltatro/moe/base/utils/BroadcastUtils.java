/*
 * Sends a broadcast intent through the application context, doing nothing for a null intent.
 */
package com.zaltatro.moe.base.utils;

import android.content.Intent;

import com.zaltatro.moe.MyApplication;

public class BroadcastUtils {

    public static void sendBroadcastIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        MyApplication.getContext().sendBroadcast(intent);
    }
}
