package com.zaltatro.fanxing.core.common.event;

/** An EventBus event that a page posts about itself: an event code and its value. */
public class PageEvent {
    public final int code;
    public final int value;

    public PageEvent(int code, int value) {
        this.code = code;
        this.value = value;
    }
}
