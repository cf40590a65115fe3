package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * A topic of the topic list: its id, title, description (mark), how many take part and the
 * videos shown for it.
 */
public class TopicListEntity implements ImageMarker {
    private String id;
    private String title;
    private String mark;
    private int participants;
    private List<TopicEntity> videos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }

    public List<TopicEntity> getVideos() {
        return videos;
    }

    /**
     * Two topics are the same when their ids are equal; a list row stands for the topic it holds,
     * so a new page can be checked against the rows already shown.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TopicListWrapper) {
            o = ((TopicListWrapper) o).getEntity();
        }
        return o instanceof TopicListEntity && id != null && id.equals(((TopicListEntity) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
