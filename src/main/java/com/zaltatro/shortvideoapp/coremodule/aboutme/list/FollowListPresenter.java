/*
 * Runs the same fan/follow paging as FansFollowListPresenter and differs only in building its
 * protocol with 1 as the second argument instead of 0. All loading, paging and argument handling
 * are inherited.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.SVMineFansFollowListProtocol;

public class FollowListPresenter extends FansFollowListPresenter {

    public FollowListPresenter(ListContract.ListPageView<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    protected SVMineFansFollowListProtocol createProtocol() {
        return new SVMineFansFollowListProtocol(view.getContext(), 1);
    }


}
