package com.zaltatro.fanxing.core.modul.user.entity;

/** An account that logged in on this device: its name and the md5 of its password. */
public class RecentUserInfo {
    private String username;
    private String md5Password;

    public RecentUserInfo(String username, String md5Password) {
        this.username = username;
        this.md5Password = md5Password;
    }

    public String getUsername() {
        return username;
    }

    public String getMd5Password() {
        return md5Password;
    }
}
