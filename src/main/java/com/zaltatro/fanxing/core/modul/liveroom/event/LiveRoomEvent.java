package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * Posted on the default EventBus when the user follows (action 1) or unfollows (action 0) another
 * user.
 */
public class LiveRoomEvent {

    public final int action;
    public final long userId;

    public LiveRoomEvent(int action, long userId) {
        this.action = action;
        this.userId = userId;
    }
}
