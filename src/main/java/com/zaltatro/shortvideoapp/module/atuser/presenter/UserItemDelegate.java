/*
 * Links the host to a UserSelectPanel: a pick made in the panel goes up to the host as ACTION_ADD,
 * and ADD or REMOVE events arriving from the host update the panel.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;
import com.zaltatro.shortvideoapp.module.atuser.panel.UserSelectPanel;

public class UserItemDelegate extends BasePresenter implements AtUserContract.UserPickListener {

    /**
     * The panel built in the constructor, which is given this delegate as its pick listener.
     */
    private AtUserContract.UserSelectView presenter;

    public UserItemDelegate(ComponentHost host) {
        super(host);

        presenter = new UserSelectPanel(this.host.getContext(), this, this.host.getService(SelectedUserManager.class));
    }

    @Override
    public void attachView(View view) {
        presenter.initView(view);
    }

    @Override
    public void onEvent(int action, Bundle backFront) {
        // Only ADD and REMOVE are handled; select-mode actions are ignored here, unlike in the
        // other delegates. Each needs a bundle with a user under extra_key_object, and a missing
        // bundle or user drops the event.
        if (action == AtUserAction.ACTION_REMOVE) {
            if (backFront == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = backFront.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.removeUser(user);
        } else if (action == AtUserAction.ACTION_ADD) {
            if (backFront == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = backFront.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.addUser(user);
        }
    }

    @Override
    public void pickUser(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        Bundle data = new Bundle();
        // The key must match the "extra_key_object" key that onEvent reads.
        data.putParcelable("extra_key_object", user);
        host.onEvent(AtUserAction.ACTION_ADD, data);
    }

}
