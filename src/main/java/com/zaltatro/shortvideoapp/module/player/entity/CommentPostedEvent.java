package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * Posted on the EventBus after a comment was posted.
 */
public class CommentPostedEvent {
}
