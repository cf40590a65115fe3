package com.zaltatro.moe.me.entity;

import com.zaltatro.moe.community.entity.Post;

/**
 * One support a visitor gave: the post supported and when (create_time in seconds).
 */
public class MoeVisitorPraiseEntity {
    private long create_time;
    private Post post;

    public long getCreate_time() {
        return create_time;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
