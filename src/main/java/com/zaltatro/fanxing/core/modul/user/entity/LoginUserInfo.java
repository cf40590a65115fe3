/*
 * Holds the logged-in user's own profile. CurrentUserHolder wraps it and forwards to its getters
 * and to its nickname, logo, sex and location setters. String fields start empty rather than null
 * and ids start at 0, while richInfo and starInfo start null. defaultUser builds a placeholder
 * from UserInfoManager's stored ids, and mDefault marks it.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class LoginUserInfo implements ImageMarker {
    private String userName = "";
    private long userId;
    private long kugouId = 0;
    private String nickName = "";
    private String userLogo = "";
    private String userLogoM = "";
    private int sex;
    private String location = "";
    private String constellation = "";
    private int richLevel;
    private RichInfo richInfo;
    private int starLevel;
    private StarInfo starInfo;
    private int messageCount;
    private int followCount;
    private int fansCount;
    /**
     * True only on instances created by defaultUser; every other instance keeps false.
     */
    private boolean mDefault;

    public long getUserId() {
        return userId;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickname) {
        this.nickName = nickname;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String ulogo) {
        this.userLogo = ulogo;
    }

    public String getUserLogoM() {
        return userLogoM;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public RichInfo getRichInfo() {
        return richInfo;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public static LoginUserInfo defaultUser() {

        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.mDefault = true;
        // Ids come from UserInfoManager, and nickName and userName both become the kugouId as
        // text. For example, kugouId 12345 gives "12345" for both. The logos, location and
        // constellation stay empty strings.
        userInfo.userId = UserInfoManager.getUserId();
        userInfo.kugouId = UserInfoManager.getKugouId();
        userInfo.nickName = String.valueOf(userInfo.kugouId);
        userInfo.userName = userInfo.nickName;
        return userInfo;
    }
}
