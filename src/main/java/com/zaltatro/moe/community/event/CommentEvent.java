package com.zaltatro.moe.community.event;

/**
 * Asks the screen showing a comment list to open its comment composer.
 */
public class CommentEvent {
}
