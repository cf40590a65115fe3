package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * 圈子话题/标签 item: route_type 0 searches the title as a subject, 1 opens h5_url.
 */
public class BlockInfoEntity implements Serializable {

    private int item_id;
    private String item_title;
    private int route_type;
    private String h5_url;

    public int getItem_id() {
        return item_id;
    }

    public String getItem_title() {
        return item_title;
    }

    public int getRoute_type() {
        return route_type;
    }

    public String getH5_url() {
        return h5_url;
    }
}
