package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted on the EventBus to the player after a share.
 */
public class ShareFinishedEvent {
}
