package com.zaltatro.shortvideoapp.module.videotemplate.select.callback;

/**
 * Posted on the EventBus when the material classes have loaded.
 */
public class ClassifyLoadedEvent {
}
