package com.zaltatro.fanxing.modul.capture.event;

/** Posted when a screen capture fails; message is shown to the user. */
public class CaptureErrorEvent {
    public final String message;

    public CaptureErrorEvent(String message) {
        this.message = message;
    }
}
