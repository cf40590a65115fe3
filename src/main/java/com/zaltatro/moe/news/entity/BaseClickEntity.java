package com.zaltatro.moe.news.entity;

import java.util.ArrayList;

/**
 * The clickable part of a system message: its text and, by click_type, what a tap opens (a web
 * page, a user, images, a circle, a post, a reply, a circle application or a plan).
 */
public class BaseClickEntity {
    private String content;
    private int click_type;
    private String url;
    private String user_id;
    private ArrayList<String> imgs;
    private int block_id;
    private int post_id;
    private int post_type;
    private int reply_id;
    private int block_apply_id;
    private int train_id;

    public String getContent() {
        return content;
    }

    public int getClick_type() {
        return click_type;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_id() {
        return user_id;
    }

    public ArrayList<String> getImgs() {
        return imgs;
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

    public int getReply_id() {
        return reply_id;
    }

    public int getBlock_apply_id() {
        return block_apply_id;
    }

    public int getTrain_id() {
        return train_id;
    }
}
