/*
 * Wraps the logged-in user's LoginUserInfo and an optional ExtUserInfo behind null-safe accessors.
 * Each getter falls back to 0 or an empty string when its backing object is missing. The setters
 * for nickname, sex, location and logo write through only when loginUserInfo exists. The VIP level
 * is the one value read from extUserInfo; every other value comes from loginUserInfo.
 * createDefault builds a holder around LoginUserInfo.defaultUser() and sets defaultFlag, so
 * callers can tell a placeholder from a real login.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import android.text.TextUtils;

/**
 * 用户信息保存类
 */
public class CurrentUserHolder {

    /**
     * True only for holders built by createDefault; the public constructor leaves it false.
     */
    private boolean defaultFlag;
    /**
     * 代表登陆用户本身
     */
    private LoginUserInfo loginUserInfo;
    /**
     * 代表登陆用户的资料
     */
    private ExtUserInfo extUserInfo;

    public CurrentUserHolder(LoginUserInfo loginUserInfo) {
        this.loginUserInfo = loginUserInfo;
    }

    public LoginUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public void setLoginUserInfo(LoginUserInfo loginUserInfo) {
        this.loginUserInfo = loginUserInfo;
    }

    public void setExtUserInfo(ExtUserInfo extUserInfo) {
        this.extUserInfo = extUserInfo;
    }

    public long getKugouId() {
        return loginUserInfo != null ? loginUserInfo.getKugouId() : 0;
    }

    public String getNickName() {
        return loginUserInfo != null ? loginUserInfo.getNickName() : "";
    }

    public String getUserName() {
        return loginUserInfo != null ? loginUserInfo.getUserName() : "";
    }

    public String getUserLogo() {
        return loginUserInfo != null ? loginUserInfo.getUserLogo() : "";
    }

    public void setUserLogo(String ulogo) {
        // A null or empty logo is ignored, so this method can never clear the stored logo.
        // setNickName and setLocation, by contrast, pass any value through, including null.
        if (loginUserInfo != null && !TextUtils.isEmpty(ulogo)) {
            loginUserInfo.setUserLogo(ulogo);
        }
    }

    public String getUserLogoM() {
        return loginUserInfo != null ? loginUserInfo.getUserLogoM() : "";
    }

    public int getRichLevel() {
        return loginUserInfo != null ? loginUserInfo.getRichLevel() : 0;
    }

    /**
     * extUserInfo stays null until setExtUserInfo is called, so a freshly constructed holder
     * reports VIP level 0 even when loginUserInfo is set.
     */
    public int getVip() {
        return extUserInfo != null ? extUserInfo.getVip() : 0;
    }

    public int getSex() {
        return loginUserInfo != null ? loginUserInfo.getSex() : 0;
    }

    public void setSex(int sex) {

        if (loginUserInfo != null) {
            loginUserInfo.setSex(sex);
        }
    }

    public String getLocation() {
        return loginUserInfo != null ? loginUserInfo.getLocation() : "";
    }

    public void setLocation(String location) {
        if (loginUserInfo != null) {
            loginUserInfo.setLocation(location);
        }
    }

    public void setNickName(String nickname) {

        if (loginUserInfo != null) {
            loginUserInfo.setNickName(nickname);
        }
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    /**
     * The placeholder's nickname is its kugouId as text. For example, a stored kugouId of 12345
     * makes getNickName return "12345" rather than an empty string.
     */
    public static CurrentUserHolder createDefault(){
        LoginUserInfo loginUserInfo = LoginUserInfo.defaultUser();
        CurrentUserHolder currentUserHolder = new CurrentUserHolder(loginUserInfo);
        currentUserHolder.defaultFlag = true;
        return currentUserHolder;
    }

}
