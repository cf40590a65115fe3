package com.zaltatro.fanxing.core.common.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a message with a what and an optional object to a handler; a null handler is skipped.
 */
public class MessageUtils {

    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
