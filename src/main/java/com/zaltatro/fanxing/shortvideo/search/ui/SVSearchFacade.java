package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.search.manager.SearchManagerImpl;
import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;

/**
 * The component host of the search screen: the search model and the presenter of the search view.
 */
public class SVSearchFacade extends BaseActivityPresenter {

    public SVSearchFacade(Activity activity) {
        super(activity);
        // The presenter reads the model when it is made, so the model comes first.
        provideService(new SearchManagerImpl(activity));
        providePresenter(new SVSearchPresenter(this));
    }
}
