package com.zaltatro.fanxing.shortvideo.info;

/**
 * Posted when a real-name authentication step ends. data is the step's result code; message is a
 * signed JavaScript command for an open browser page, when there is one.
 */
public class AuthEvent {
    public int data;
    public String message;

    public AuthEvent(int data) {
        this.data = data;
    }
}
