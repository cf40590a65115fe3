/*
 * Builds the topic collection screen by registering a TopicInfoImpl service and three presenters
 * on this base activity presenter, then relays each LiveRoomEvent to those presenters as host
 * event 6.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicInfoImpl;

public class TopicCollectionPanel extends BaseActivityPresenter {

    public TopicCollectionPanel(Activity activity) {
        super(activity);
        // Registered before any presenter is constructed, since presenters such as
        // TopicHeaderPresenter look up services from this host inside their constructors.
        provideService(new TopicInfoImpl());
        providePresenter(new TopicPopLayerPresenter(this));
        providePresenter(new TopicHeaderPresenter(this));
        providePresenter(new TopicCollectionPresenter(this));
    }

    public void onEventMainThread(LiveRoomEvent event) {
        Bundle extras = new Bundle();
        // Event 6 carries whether the action equals 1 (followed). TopicHeaderPresenter updates the follow
        // button from it.
        extras.putBoolean("extra_key_boolean", event.action == 1);
        // Event 6 reaches every provided presenter through the base class.
        this.onEvent(6,
                extras);
    }//end onEventMainThread()
}//end class
