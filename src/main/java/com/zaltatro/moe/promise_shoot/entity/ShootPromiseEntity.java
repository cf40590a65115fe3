package com.zaltatro.moe.promise_shoot.entity;

import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.List;

/**
 * One appointment shoot in the promise list: a coser and a camerist, the cover images, and how
 * many users have reserved it. Read by Gson from the list response.
 */
public class ShootPromiseEntity {

    private int dating_id;
    private long dating_time;
    private String city;
    private String content;
    private List<PostImage> images;
    private MoeUserEntity coser_user;
    private MoeUserEntity camerist_user;
    private int is_subscribe;
    private int subscribe_cnt;

    public int getDating_id() {
        return dating_id;
    }

    /**
     * Seconds since the epoch.
     */
    public long getDating_time() {
        return dating_time;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public List<PostImage> getImages() {
        return images;
    }

    public MoeUserEntity getCoser_user() {
        return coser_user;
    }

    public MoeUserEntity getCamerist_user() {
        return camerist_user;
    }

    /**
     * 1 when the current user has reserved this shoot.
     */
    public int getIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(int is_subscribe) {
        this.is_subscribe = is_subscribe;
    }

    public int getSubscribe_cnt() {
        return subscribe_cnt;
    }

    public void setSubscribe_cnt(int subscribe_cnt) {
        this.subscribe_cnt = subscribe_cnt;
    }
}
