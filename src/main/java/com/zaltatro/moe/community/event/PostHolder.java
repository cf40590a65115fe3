/*
 * Wraps one post, set by the constructor and read through getPost.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.Post;

public class PostHolder {

    private Post post;


    public Post getPost() {
        return post;
    }

    public PostHolder(Post post){

        this.post = post;
    }
}
