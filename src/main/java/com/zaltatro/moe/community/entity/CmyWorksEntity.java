package com.zaltatro.moe.community.entity;

/**
 * One recording of a circle's audio post, listed with the post it belongs to.
 */
public class CmyWorksEntity {

    private Post post;
    private Post.RecordBean recordBean;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Post.RecordBean getRecordBean() {
        return recordBean;
    }

    public void setRecordBean(Post.RecordBean recordBean) {
        this.recordBean = recordBean;
    }
}
