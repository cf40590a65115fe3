package com.zaltatro.shortvideoapp.module.homepage.entity;

/**
 * A row of the topic list: what it holds (a topic, the banners, or nothing for the create-topic
 * entry), the topic's id, and the row type the adapter shows it with.
 */
public class TopicListWrapper {
    private final Object entity;
    private final String topicId;
    private final int viewHoldType;

    public TopicListWrapper(Object entity, String topicId, int viewHoldType) {
        this.entity = entity;
        this.topicId = topicId;
        this.viewHoldType = viewHoldType;
    }

    public TopicListWrapper(Object entity, int viewHoldType) {
        this(entity, null, viewHoldType);
    }

    public Object getEntity() {
        return entity;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getViewHoldType() {
        return viewHoldType;
    }

    /** The held entity's hash, so a row and the entity it shows fall in one hash bucket. */
    @Override
    public int hashCode() {
        return entity == null ? 0 : entity.hashCode();
    }
}
