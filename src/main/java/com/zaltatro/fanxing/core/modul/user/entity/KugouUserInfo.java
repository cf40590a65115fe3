package com.zaltatro.fanxing.core.modul.user.entity;

/** The account that registration returns: the Kugou user id and its token. */
public class KugouUserInfo {
    private long userid;
    private String token;

    public long getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }
}
