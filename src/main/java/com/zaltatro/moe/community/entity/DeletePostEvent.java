package com.zaltatro.moe.community.entity;

/**
 * Posted on the EventBus after a post was deleted, so that every list holding it can drop it.
 */
public class DeletePostEvent {

    private final Post post;

    public DeletePostEvent(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
