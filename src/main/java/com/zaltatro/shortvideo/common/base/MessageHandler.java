package com.zaltatro.shortvideo.common.base;

import android.os.Message;

/**
 * Messages that a presenter hands to its views.
 */
public interface MessageHandler {

    /**
     * Receives a message; returning true ends its dispatch.
     */
    interface Callback {
        boolean handleMessage(Message msg);
    }
}
