package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.event;

/** Posted when the multi-show preview is scaled up (true) or back (false). */
public class MultiShowScaleEvent {
    public final boolean scaled;

    public MultiShowScaleEvent(boolean scaled) {
        this.scaled = scaled;
    }
}
