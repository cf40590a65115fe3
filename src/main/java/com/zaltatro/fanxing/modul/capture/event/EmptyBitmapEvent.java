package com.zaltatro.fanxing.modul.capture.event;

/** Posted when a capture produced no bitmap; message may be null. */
public class EmptyBitmapEvent {
    public final String message;

    public EmptyBitmapEvent(String message) {
        this.message = message;
    }
}
