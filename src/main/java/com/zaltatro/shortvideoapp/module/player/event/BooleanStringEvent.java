/*
 * Plain data holder pairing a success flag with a message string.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class BooleanStringEvent {
    public boolean success;
    public String message;

    public BooleanStringEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
