/*
 * Sends the given intent as a broadcast through the application-wide context from MyApplication.
 */
package com.zaltatro.moe.utils;

import android.content.Intent;

import com.zaltatro.moe.MyApplication;

public class BroadcastUtils {

    public static void sendBroadcastIntent(Intent intent) {
        MyApplication.getContext().sendBroadcast(intent);
    }

}
