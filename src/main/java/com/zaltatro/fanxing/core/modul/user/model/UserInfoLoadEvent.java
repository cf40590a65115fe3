package com.zaltatro.fanxing.core.modul.user.model;

/**
 * Posted on the default EventBus as the current user's info loads: 0 failed, 1 user and extra
 * info loaded, 2 user info loaded (extra info still to come, or failed), 3 extra info loaded after
 * it.
 */
public class UserInfoLoadEvent {

    public final int state;

    public UserInfoLoadEvent(int state) {
        this.state = state;
    }
}
