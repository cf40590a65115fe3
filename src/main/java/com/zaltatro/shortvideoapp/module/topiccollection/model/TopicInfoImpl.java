/*
 * A plain mutable holder implements TopicDataModel. Name and description start as empty strings,
 * the code and audio list start as null, and the using count starts at 0 until the setters run.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.model;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class TopicInfoImpl implements TopicDataModel {
    private String topicId;
    private String topicName;
    private String topicDesc;
    private int usingCount;
    private List<AudioEntity> audioList;

    public TopicInfoImpl(){
        topicName = "";
        topicDesc = "";
    }

    @Override
    public String getTopicCode() {
        return topicId;
    }

    @Override
    public void setTopicCode(String topicCode) {
        this.topicId = topicCode;
    }

    @Override
    public String getTopicName() {
        return topicName;
    }

    @Override
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public String getTopicDesc() {
        return topicDesc;
    }

    @Override
    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    @Override
    public int getUsingCount() {
        return usingCount;
    }

    @Override
    public void setUsingCount(int usingCount) {
        this.usingCount = usingCount;
    }

    /**
     * Keeps the caller's list itself rather than a copy. Later edits made through either reference
     * are seen by getAudioList and by anyone reading it, such as AudioListDialog.
     */
    @Override
    public void setAudioList(List<AudioEntity> audioList) {
        this.audioList = audioList;
    }

    @Override
    public List<AudioEntity> getAudioList() {
        return audioList;
    }
}
