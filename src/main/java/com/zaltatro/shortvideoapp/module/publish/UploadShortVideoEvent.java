package com.zaltatro.shortvideoapp.module.publish;

/**
 * Posted on the EventBus when a short video upload starts.
 */
public class UploadShortVideoEvent {
}
