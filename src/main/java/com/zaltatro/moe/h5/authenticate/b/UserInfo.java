/*
 * Plain holder for profile fields that superCall(101) copies into JSON; status is a String here. A
 * null field drops its key, and the "3128" appid fallback applies only when the whole object is
 * null.
 */
package com.zaltatro.moe.h5.authenticate.b;

public class UserInfo {

    private String status;
    private String nickName;
    private String extra;
    private String photo;
    private String token;
    private String appid;
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
