package com.zaltatro.fanxing.shortvideo.controller.impl;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

/**
 * Result of a topic load or search.
 */
public interface TopicCallback {
    void onTopicsLoaded(List<TopicEntity> topics);

    void onTopicsFailed(String errorInfo);
}
