package com.zaltatro.shortvideoapp.module.topiccollection.model;

import com.zaltatro.shortvideoapp.common.presenter.PresenterService;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

/**
 * The topic that a topic page shows, shared by its presenters as a service: its code, name,
 * description, how many use it, and its songs.
 */
public interface TopicDataModel extends PresenterService {

    String getTopicCode();

    void setTopicCode(String topicCode);

    String getTopicName();

    void setTopicName(String topicName);

    String getTopicDesc();

    void setTopicDesc(String topicDesc);

    int getUsingCount();

    void setUsingCount(int usingCount);

    void setAudioList(List<AudioEntity> audioList);

    List<AudioEntity> getAudioList();
}
