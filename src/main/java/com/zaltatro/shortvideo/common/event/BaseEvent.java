package com.zaltatro.shortvideo.common.event;

/**
 * An event of the short video module posted on the EventBus.
 */
public class BaseEvent {
}
