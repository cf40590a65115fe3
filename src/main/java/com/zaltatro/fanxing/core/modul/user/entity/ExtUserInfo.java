package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** Extra data of the logged-in user that a second request loads: the VIP level. */
public class ExtUserInfo implements ImageMarker {
    private int vip;

    public int getVip() {
        return vip;
    }
}
