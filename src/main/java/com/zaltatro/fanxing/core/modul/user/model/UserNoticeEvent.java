package com.zaltatro.fanxing.core.modul.user.model;

/**
 * A notice from the server for the signed-in user, posted on the EventBus.
 */
public class UserNoticeEvent {

    public final String message;

    public UserNoticeEvent(String message) {
        this.message = message;
    }
}
