package com.zaltatro.shortvideo.common.event;

/**
 * An app-wide event posted on the EventBus: a code (257 login, 258 logout, 260, 261 ...) and the
 * object that goes with it, if any.
 */
public class ShortVideoEvent {

    public final int eventCode;
    public final Object data;

    public ShortVideoEvent(int eventCode, Object data) {
        this.eventCode = eventCode;
        this.data = data;
    }
}
