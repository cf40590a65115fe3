/*
 * Holds another user's public profile as plain fields, read back through getters. Ids default to 0
 * and most string fields default to empty strings. userName, location, the photo list and the
 * nested info objects start null, so callers must handle null for those. isVip derives a boolean
 * from the numeric vip level, and getPhotoInfoListCount turns a missing photo list into 0. A few
 * fields, such as tags, singerInfo, albumCount, isLook and isGift, also have setters that replace
 * the stored value.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.fanxing.core.modul.liveroom.entity.StarTag;
import com.zaltatro.fanxing.modul.mobilelive.singer.SingerInfoEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

public class GuestUserInfo implements ImageMarker {
    /**
     * Unlike nickName and the logo fields, this starts null, so getUserName can return null until
     * the field is populated.
     */
    private String userName;
    /**
     * Both kugouId and userId read as 0 until populated, so 0 means no id known.
     */
    private long kugouId = 0;
    private long userId = 0;
    private String nickName = "";
    private int sex;
    private String userLogo = "";
    private String userLogoM = "";
    private int status;
    private int imgCount;
    /**
     * May be null. getPhotoInfoListCount hides that by returning 0, but getPhotoInfoList returns
     * the field as is.
     */
    private List<PhotoInfo> photoInfoList;
    private String constellation = "";
    private int roomId;
    private int dgAlbumCount;
    private int opusCount;
    private String liveTimes = "";
    private int starLevel;
    private int richLevel;
    private double coin;
    private RichInfo richInfo;
    private StarInfo starInfo;
    private int followCount;
    private int fansCount;
    private int messageCount;
    /**
     * Starts null rather than empty, unlike constellation and liveTimes.
     */
    private String location;
    /**
     * A level, not a flag: isVip treats any value above 0 as VIP.
     */
    private int vip = 0;
    private long lastLiveTime;
    private int isLook;
    private int starCard;
    private int isGift;
    private double bean;
    private int buyRichLevel;
    private int albumCount;
    private List<StarTag> tags;
    private SingerInfoEntity singerInfo;

    public long getLastLiveTime() {
        return lastLiveTime;
    }

    public int getIsLook() {
        return isLook;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserLogoM() {
        return userLogoM;
    }

    public int getSex() {
        return sex;
    }

    @Deprecated
    private double getCoin() {
        return coin;
    }

    public int getImgCount() {
        return imgCount;
    }

    public String getConstellation() {
        return constellation;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getDgAlbumCount() {
        return dgAlbumCount;
    }

    public int getOpusCount() {
        return opusCount;
    }

    /**
     * For example, a null list gives 0 and a list of three photos gives 3.
     */
    public int getPhotoInfoListCount() {
        return photoInfoList == null ? 0 : photoInfoList.size();
    }

    public String getLiveTimes() {
        return liveTimes;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getLocation() {
        return location;
    }

    public RichInfo getRichInfo() {
        return richInfo;
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public int getStatus() {
        return 0;
    }

    /**
     * 获取vip的等级
     */
    public int getVip() {
        return vip;
    }

    /**
     * 获取用户是否为VIP
     */
    public boolean isVip() {
        // A level of 1 or more yields true; 0 or a negative value yields false.
        return getVip() > 0;
    }


    public List<PhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }

    public void setNickName(String nickName) {

    }

    public void setImgCount(int imgCount) {

    }

    public void setStarCard(int starCard) {

    }

    public int getStarCard() {
        return starCard;
    }

    public void setLocation(String location) {

    }

    public void setSex(int sex) {

    }

    public int getIsGift() {
        return isGift;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public double getBean() {
        return bean;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getBuyRichLevel() {
        return buyRichLevel;
    }

    public List<StarTag> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getTags.
     */
    public void setTags(List<StarTag> tags) {
        this.tags = tags;
    }

    public void setOpusCount(int opusCount) {
        this.opusCount = opusCount;
    }

    public SingerInfoEntity getSingerInfo() {
        return singerInfo;
    }

    /**
     * Replaces the singer details wholesale; passing null makes getSingerInfo return null.
     */
    public void setSingerInfo(SingerInfoEntity singerInfo) {
        this.singerInfo = singerInfo;
    }
}
