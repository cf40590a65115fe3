/*
 * Loads pages of a user's fan or follow list through SVMineFansFollowListProtocol, 30 entries per
 * request, and passes each page to the view. The user id comes from the KEY_KG_ID argument, which
 * is read during construction. The protocol is built lazily on the first loadData through
 * createProtocol, which subclasses override to change its second argument. On success the page
 * index and hasMore are committed, and the total count is kept from refresh responses; on failure
 * only the loading flag is cleared, so the same page is requested again next time.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.SVMineFansFollowListProtocol;

import java.util.List;

/**
 * Fans Follow List
 */
public class FansFollowListPresenter extends BaseListPresenter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    private SVMineFansFollowListProtocol protocol;
    private long userId;
    private int totalCount;

    public FansFollowListPresenter(ListContract.ListPageView<SVMineFansFollowListEntity.SVMineFansFollowEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    public void loadData(final boolean refresh) {
        if (tryBeginLoading()){
            return;
        }
        // The loading indicator appears only while the list is still empty, so paging in more rows
        // does not cover content already shown.
        if (!isViewGone()) {
            if (view.isEmpty()) {
                view.setLoadingState(true);
            }
        }
        if (protocol == null) {
            protocol = createProtocol();
        }
        final int nextPage = getNextPage(refresh);
        protocol.requestList(userId, nextPage, 30, new FxProtocolClient.GenericObjectHandler<SVMineFansFollowListEntity>() {
            @Override
            public void onSuccess(SVMineFansFollowListEntity entity) {
                finishLoading();
                // The page is committed only here, so a failed request leaves pageIndex unchanged.
                setPageIndex(nextPage);


                if (entity != null) {
                    // totalCount is taken only from a refresh response; a null entity leaves both
                    // totalCount and hasMore at their previous values.
                    if (refresh) {
                        totalCount = entity.count;
                    }
                    hasMore = entity.hasNext;
                }

                if (!isViewGone()) {
                    view.setLoadingState(false);
                    List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = null;
                    if (entity != null)
                        list = entity.list;
                    view.onDataLoaded(refresh, list);
                }
            }

            @Override
            public void onFail(int i, String s) {
                finishLoading();
                if (!isViewGone()) {
                    view.setLoadingState(false);
                    view.onLoadError(refresh, i, s);
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors go through onFail, so the loading flag is cleared and the view gets
                // onLoadError.
                onFail(100000, "");
            }
        });
    }

    protected SVMineFansFollowListProtocol createProtocol() {
        // This runs on the first loadData and reads the view's context, so the view must be set by
        // then.
        return new SVMineFansFollowListProtocol(view.getContext(), 0);
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            // With no bundle, userId stays 0; a bundle without the key gives -1; neither value
            // passes the isSelf check.
            userId = bundle.getLong("KEY_KG_ID", -1);
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** The kugou id whose list this is, from KEY_KG_ID. */
    public long getUserId() {
        return userId;
    }

    @Override
    public boolean isSelf() {
        return userId > 0 && userId == UserInfoManager.getKugouId();
    }
}
