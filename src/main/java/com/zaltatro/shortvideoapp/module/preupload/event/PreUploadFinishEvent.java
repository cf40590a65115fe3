package com.zaltatro.shortvideoapp.module.preupload.event;

/**
 * Posted on the EventBus when publishing is done, so that the recorder still in the back stack
 * finishes.
 */
public class PreUploadFinishEvent {
}
