/*
 * Profile of one account as parsed from the user request: id, avatar, nickname and two levels. The
 * string getters turn null into an empty string, so the adapter can pass them straight to the
 * image URL builder and the text views.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SvFxMultiAccountEntity implements ImageMarker {
    /**
     * 酷狗id—userid
     */
    private long kugouId;
    /**
     * 酷狗头像
     */
    private String userLogo;
    /**
     * 酷狗nickname
     */
    private String nickName;
    //等级图标
    private int richLevel;
    //星图标
    private int starLevel;


    public long getKugouId() {
        return kugouId;
    }

    public String getUserLogo() {
        return userLogo == null ? "" : userLogo;
    }

    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getStarLevel() {
        return starLevel;
    }
}
