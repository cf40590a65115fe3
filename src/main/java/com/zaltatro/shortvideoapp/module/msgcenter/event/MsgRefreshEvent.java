package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * Posted on the default EventBus when the message center has news: the home page refreshes its
 * message badge and a visible message list reloads.
 */
public class MsgRefreshEvent {
}
