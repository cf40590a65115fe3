package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.controller.impl.TopicCallback;

/**
 * Loads the topic list and searches topics.
 */
public interface ITopicProvider {
    void loadTopics(int page, TopicCallback callback);

    void searchTopics(String keyword, int page, TopicCallback callback);
}
