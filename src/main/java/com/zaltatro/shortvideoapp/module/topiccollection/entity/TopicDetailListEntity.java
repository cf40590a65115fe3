package com.zaltatro.shortvideoapp.module.topiccollection.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;

import java.util.List;

/**
 * A topic's detail page as the server sends it: the topic (id, title, description, how many
 * take part, its web link and the songs it suggests), who created it, and a page of its videos.
 */
public class TopicDetailListEntity implements ImageMarker {
    private String id;
    private String title;
    private String mark;
    private int participants;
    private String link;
    private long user_id;
    private long kugou_id;
    private String img;
    private String originator;
    public List<TopicEntity.AudioInfo> audios;
    private OpusListEntity videos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getParticipants() {
        return participants;
    }

    public String getLink() {
        return link;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public String getImg() {
        return img;
    }

    /** The name of the user who created the topic. */
    public String getOriginator() {
        return originator;
    }

    public OpusListEntity getVideos() {
        return videos;
    }
}
