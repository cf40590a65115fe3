package com.zaltatro.shortvideoapp.module.costarcollection.store;

import com.zaltatro.shortvideoapp.common.presenter.PresenterService;

/**
 * The audio whose costar works the screen lists, shared by its components.
 */
public interface AudioIdHolder extends PresenterService {

    String getAudioId();

    void setAudioId(String audioId);
}
