package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import android.app.Activity;

import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.costarcollection.store.AudioIdStore;

/**
 * The component host of the costar works screen: the audio id store and the list presenter.
 */
public class CostarCollectionFacade extends BaseActivityPresenter {

    public CostarCollectionFacade(Activity activity) {
        super(activity);
        // The presenter reads the store when it is made, so the store comes first.
        provideService(new AudioIdStore());
        providePresenter(new CostarCollectionPresenter(this));
    }
}
