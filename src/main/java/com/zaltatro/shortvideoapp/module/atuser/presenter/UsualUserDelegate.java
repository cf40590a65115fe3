/*
 * Drives a UserListPanel for frequently picked users. It forwards ADD, REMOVE and select-mode
 * events from the host to the panel, and as the panel's SelectedUsersProvider it supplies the
 * shown list from UsualListCache for the signed-in account.
 */
package com.zaltatro.shortvideoapp.module.atuser.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserAction;
import com.zaltatro.shortvideoapp.module.atuser.AtUserContract;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.shortvideoapp.module.atuser.selection.SelectedUserManager;
import com.zaltatro.shortvideoapp.module.atuser.panel.UserListPanel;

import java.util.List;

public class UsualUserDelegate extends BasePresenter implements AtUserContract.SelectedUsersProvider {

    /**
     * The panel, given this delegate as provider so it can call getSelectedUsers.
     */
    private AtUserContract.UserListView presenter;

    public UsualUserDelegate(ComponentHost host) {
        super(host);
        presenter = new UserListPanel(this.host.getContext(), this, this.host.getService(SelectedUserManager.class));
    }

    @Override
    public void attachView(View view) {
        presenter.initView(view);
    }

    @Override
    public void onEvent(final int action, final Bundle args) {
        // ADD and REMOVE carry the user under extra_key_object; a null bundle or user is ignored.
        if (action == AtUserAction.ACTION_REMOVE) {
            if (args == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = args.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.removeUser(user);
        } else if (action == AtUserAction.ACTION_ADD) {
            if (args == null) {
                return;
            }
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = args.getParcelable("extra_key_object");
            if (user == null) {
                return;
            }
            presenter.addUser(user);
        } else if (action == AtUserAction.ACTION_SELECT_ON) {
            presenter.setSelectMode(true);
        } else if (action == AtUserAction.ACTION_SELECT_OFF) {
            presenter.setSelectMode(false);
        }
    }

    @Override
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedUsers() {
        // Reads SharedPreferences and parses JSON on the calling thread, returning only users
        // recorded two or more times, most used first. A usage recorded moments earlier may not
        // appear yet, since recordUsage writes from a background task.
        return UsualListCache.getInstance().getFrequentUsers(UserInfoManager.getKugouId());
    }

}
