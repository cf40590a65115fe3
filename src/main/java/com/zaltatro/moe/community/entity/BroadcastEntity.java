/*
 * Read-only Serializable broadcast item of a circle, where route_type selects which of the other
 * fields a tap uses.
 */
package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * 圈子广播: route_type 0 opens nothing, 1 an H5 page, 3 another block, 4 a post.
 */
public class BroadcastEntity implements Serializable {

    private String title;
    private int route_type;
    private String h5_url;
    /**
     * block_id serves route_type 3, and post_id with post_type serves 4. An unset int reads as 0.
     */
    private int block_id;
    private int post_id;
    private int post_type;

    public String getTitle() {
        return title;
    }

    public int getRoute_type() {
        return route_type;
    }

    public String getH5_url() {
        return h5_url;
    }

    public int getBlock_id() {
        return block_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public int getPost_type() {
        return post_type;
    }
}
