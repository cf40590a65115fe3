package com.zaltatro.shortvideoapp.module.msgcenter.event;

/**
 * Posted on the default EventBus when the message center's state changes, so the home page
 * updates itself.
 */
public class MsgCenterEvent {
}
