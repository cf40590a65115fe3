package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** The app's user id for a Kugou account, and whether the account was just created (isNew 1). */
public class UserIdInfo implements ImageMarker {
    private long userId;
    private int isNew;

    public long getUserId() {
        return userId;
    }

    public int getIsNew() {
        return isNew;
    }
}
