package com.zaltatro.fanxing.shortvideo.song.player;

import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;

/** Keeps the topic chosen for the video being recorded, from the recorder through publishing. */
public class TopicInfoHolder {
    private static final TopicInfoHolder INSTANCE = new TopicInfoHolder();

    private VideoTopicExtraInfoEntity topicInfo;

    public static TopicInfoHolder getInstance() {
        return INSTANCE;
    }

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return topicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.topicInfo = topicInfo;
    }
}
