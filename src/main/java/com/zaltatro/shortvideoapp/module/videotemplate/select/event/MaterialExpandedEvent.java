package com.zaltatro.shortvideoapp.module.videotemplate.select.event;

/**
 * Posted on the EventBus when the material panel was expanded.
 */
public class MaterialExpandedEvent {
}
