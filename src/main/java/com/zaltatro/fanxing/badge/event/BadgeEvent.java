package com.zaltatro.fanxing.badge.event;

/** Posted when the badge (red point) under key is set or cleared. */
public class BadgeEvent {
    public final String key;

    public BadgeEvent(String key) {
        this.key = key;
    }
}
