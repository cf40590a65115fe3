package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/** Hot search tags and hot topics shown before the user types. */
public class SearchHotEntity implements ImageMarker {
    private List<String> tags;
    private List<TopicEntity> topics;

    public List<String> getTags() {
        return tags;
    }

    public List<TopicEntity> getTopics() {
        return topics;
    }
}
