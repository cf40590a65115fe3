package com.zaltatro.shortvideoapp.common.event;

/**
 * Posted on the EventBus when the keyboard or the navigation bar of the main screen has changed.
 */
public class ConfigChangeEvent {
}
