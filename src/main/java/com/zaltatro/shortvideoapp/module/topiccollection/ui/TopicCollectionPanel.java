package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicInfoImpl;

/**
 * Registers the topic model, then three presenters. TopicHeaderPresenter is added before
 * TopicCollectionPresenter.
 */
public class TopicCollectionPanel extends BaseActivityPresenter {

    public TopicCollectionPanel(Activity activity) {
        super(activity);
        addModel(new TopicInfoImpl());
        addPresenter(new TopicCollectionPresenter2(this));
        addPresenter(new TopicHeaderPresenter(this));
        addPresenter(new TopicCollectionPresenter(this));
    }

    public void onEventMainThread(LiveRoomEvent event) {
        Bundle extras = new Bundle();
        // Event 6 carries whether followState equals 1. TopicHeaderPresenter updates the follow
        // button from it.
        extras.putBoolean("extra_key_boolean", event.followState == 1);
        this.sendEvent(6,
                extras);
    }//end onEventMainThread()
}//end class
