package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;

import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.atuser.data.AtUserDataModule;
import com.zaltatro.shortvideoapp.module.atuser.presenter.SearchHintDelegate;
import com.zaltatro.shortvideoapp.module.atuser.presenter.UserItemDelegate;
import com.zaltatro.shortvideoapp.module.atuser.presenter.UsualUserDelegate;

/**
 * Presenter behind AtUserActivity. It registers the data module and three delegates, and the
 * activity looks up SelectedUserManager from it through getService.
 */
public class AtUserPresenter extends BaseActivityPresenter {
    public AtUserPresenter(Activity activity) {
        super(activity);
        provideService(new AtUserDataModule());
        providePresenter(new UsualUserDelegate(this));
        providePresenter(new SearchHintDelegate(this));
        providePresenter(new UserItemDelegate(this));

    }
}
