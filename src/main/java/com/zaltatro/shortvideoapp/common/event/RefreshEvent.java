package com.zaltatro.shortvideoapp.common.event;

/**
 * Posted on the EventBus to ask the player and the opus lists to refresh.
 */
public class RefreshEvent {
}
