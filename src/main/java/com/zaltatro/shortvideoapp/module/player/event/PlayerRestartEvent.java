package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted on the EventBus to make the player start the current video again.
 */
public class PlayerRestartEvent {
}
