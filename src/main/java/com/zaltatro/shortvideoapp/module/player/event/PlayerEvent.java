package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted on the EventBus when the player's opus changed.
 */
public class PlayerEvent {
}
