package com.zaltatro.fanxing.core.common.user;

import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

/**
 * The signed-in user of this process: ids, token, login type, account states and the loaded
 * profile. clear() signs out.
 */
public class UserInfoManager {

    private static long userId;
    private static long kugouId;
    private static String token;
    private static int loginType;
    private static int bindMobile;
    private static int pwdStatus;
    private static int authStatus;
    private static CurrentUserHolder currentUser;
    private static SVMineHomeEntity mineHomeEntity;

    public static synchronized boolean isLogin() {
        return userId > 0;
    }

    public static synchronized long getUserId() {
        return userId;
    }

    public static synchronized void setUserId(long id) {
        userId = id;
    }

    public static synchronized long getKugouId() {
        return kugouId;
    }

    public static synchronized String getToken() {
        return token;
    }

    /** The account server's id and token, kept until the user is signed in or out. */
    public static synchronized void setKugouInfo(long id, String userToken) {
        kugouId = id;
        token = userToken;
    }

    /** 0 for the app's own account, otherwise the third-party platform of the sign-in. */
    public static synchronized int getLoginType() {
        return loginType;
    }

    public static synchronized void setLoginType(int type) {
        loginType = type;
    }

    public static synchronized CurrentUserHolder getCurrentUser() {
        return currentUser;
    }

    public static synchronized void setCurrentUser(CurrentUserHolder holder) {
        currentUser = holder;
    }

    /** True when a profile other than the default one is loaded. */
    public static synchronized boolean hasUserInfo() {
        return currentUser != null && !currentUser.isDefault();
    }

    public static synchronized String getNickName() {
        return currentUser != null ? currentUser.getNickName() : "";
    }

    public static synchronized void setNickName(String nickName) {
        if (currentUser != null) {
            currentUser.setNickName(nickName);
        }
    }

    public static synchronized void setSex(int sex) {
        if (currentUser != null) {
            currentUser.setSex(sex);
        }
    }

    public static synchronized int getVipType() {
        return currentUser != null ? currentUser.getVip() : 0;
    }

    /** 1 when a mobile number is bound to the account. */
    public static synchronized int getBindMobile() {
        return bindMobile;
    }

    public static synchronized void setBindMobile(int state) {
        bindMobile = state;
    }

    public static synchronized boolean isMobileBound() {
        return bindMobile == 1;
    }

    /** 0 while the account has no password of its own. */
    public static synchronized int getPwdStatus() {
        return pwdStatus;
    }

    public static synchronized void setPwdStatus(int status) {
        pwdStatus = status;
    }

    /** 1 once the real-name check has passed. */
    public static synchronized int getAuthStatus() {
        return authStatus;
    }

    public static synchronized void setAuthStatus(int status) {
        authStatus = status;
    }

    public static synchronized SVMineHomeEntity getMineHomeEntity() {
        return mineHomeEntity;
    }

    public static synchronized void cacheHomeEntity(SVMineHomeEntity entity) {
        mineHomeEntity = entity;
    }

    /** Signs out: every field goes back to its empty value. */
    public static synchronized void clear() {
        userId = 0;
        kugouId = 0;
        token = null;
        loginType = 0;
        bindMobile = 0;
        pwdStatus = 0;
        authStatus = 0;
        currentUser = null;
        mineHomeEntity = null;
    }
}
