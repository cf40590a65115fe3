package com.zaltatro.cx.common.pushmessage.core;

/**
 * Told whether a push channel started: success, and the channel's result code.
 */
public interface PushListener {

    void onInitResult(boolean success, int code);
}
