package com.zaltatro.shortvideoapp.common.event;

/**
 * Posted on the EventBus when the topic lists must reload, for example after a topic was created.
 */
public class ForceRefreshTopic {
}
