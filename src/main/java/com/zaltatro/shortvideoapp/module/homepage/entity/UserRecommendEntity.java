/*
 * Holds one recommended user as read from a response: id, nickname, image, signature text and the
 * follow flag, with a getter for each field.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A user recommended to follow, and whether the viewer follows them now.
 */
public class UserRecommendEntity implements ImageMarker {
    private long user_id;
    private String nick_name;
    private String img;
    private String sign;
    private boolean follow;

    public long getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getImg() {
        return img;
    }

    public String getSign() {
        return sign;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * follow is the only field with a setter; every other field keeps the value it was given.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
