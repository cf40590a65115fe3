package com.zaltatro.moe.promise_shoot.entity;

import com.zaltatro.moe.community.entity.PostImage;

import java.util.List;

/**
 * A shoot order as the order detail request returns it, to fill the send screen when an existing
 * order is edited. Read by Gson.
 */
public class ShootOrderEntity {

    private int dating_type;
    private long dating_time;
    private String city;
    private String content;
    private List<PostImage> images;

    public int getDating_type() {
        return dating_type;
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
}
