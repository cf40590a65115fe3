package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * 圈子置顶/精华帖: manage_type 10 is a marrow (精华) post, anything else a top post.
 */
public class CmyInfoHotEntity implements Serializable {

    private int post_id;
    private int post_type;
    private String title;
    private int manage_type;

    public int getPost_id() {
        return post_id;
    }

    public int getPost_type() {
        return post_type;
    }

    public String getTitle() {
        return title;
    }

    public int getManage_type() {
        return manage_type;
    }
}
