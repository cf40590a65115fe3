package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;

import com.zaltatro.shortvideoapp.common.presenter.BaseActivityPresenter;
import com.zaltatro.shortvideoapp.module.atuser.data.AtUserDataModule;
import com.zaltatro.shortvideoapp.module.atuser.presenter.SearchHintDelegate;
import com.zaltatro.shortvideoapp.module.atuser.presenter.UserItemDelegate;
import com.zaltatro.shortvideoapp.module.atuser.presenter.UsualUserDelegate;

/**
 * Presenter behind AtUserActivity. It registers the data module and three delegates, and the
 * activity looks up SelectedUserManager from it through getComponent.
 */
public class AtUserPresenter extends BaseActivityPresenter {
    public AtUserPresenter(Activity activity) {
        super(activity);
        addComponent(new AtUserDataModule());
        addComponent(new UsualUserDelegate(this));
        addComponent(new SearchHintDelegate(this));
        addComponent(new UserItemDelegate(this));

    }
}
