package com.zaltatro.shortvideoapp.module.record.beauty;

/**
 * Posted on the EventBus when the beauty settings changed.
 */
public class BeautyEvent {
}
