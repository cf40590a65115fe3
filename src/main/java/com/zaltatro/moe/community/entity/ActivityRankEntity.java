package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * 活动排名 of a post: the activity's name, the post's rank and votes, and the activity page.
 */
public class ActivityRankEntity implements Serializable {

    private String name;
    private int rank;
    private int poll;
    private String h5_url;

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getPoll() {
        return poll;
    }

    public String getH5_url() {
        return h5_url;
    }
}
