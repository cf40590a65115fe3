/*
 * Read-only Serializable record of one circle creation application. Its fields are exposed through
 * getters only, and their names follow the data's own underscore keys.
 */
package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * 创建圈子申请 record. status 4 means the circle was created as block_id.
 */
public class BlockApply implements Serializable {

    /**
     * Unfilled int fields stay 0, so a 0 can't be told apart from a missing value. Unfilled string
     * fields stay null, so callers must check them before use.
     */
    private int apply_id;
    private int status;
    private int block_id;
    private int group_id;
    private String name;
    private String img_url;
    private String description;
    private String member_name;

    public int getApply_id() {
        return apply_id;
    }

    public int getStatus() {
        return status;
    }

    public int getBlock_id() {
        return block_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDescription() {
        return description;
    }

    public String getMember_name() {
        return member_name;
    }
}
