/*
 * Loads pages of liked entries for the user given by KEY_KG_ID through LikeListProtocol, 30 per
 * request, and hands each page to the view with the refresh flag. It follows the base class
 * request cycle: tryBeginLoading blocks overlapping requests and getNextPage picks the page. The
 * success callback commits the page and hasMore, while failures only clear the loading flag.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.LikeListProtocol;

import java.util.List;

public class LikeListPresenter extends BaseListPresenter<SVMineLikeListEntity.SVMineLikeEntity> {

    private LikeListProtocol protocol;
    private long userId;

    public LikeListPresenter(ListContract.ListPageView<SVMineLikeListEntity.SVMineLikeEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            userId = bundle.getLong("KEY_KG_ID", -1);
        }
    }

    @Override
    public void loadData(final boolean refresh) {
       if (tryBeginLoading()){
           return;
       }
       if (protocol == null) {
           // The protocol is created on the first call from the view's context, so the view must
           // be present then; it is built even when isViewGone would return true.
           protocol = new LikeListProtocol(view.getContext());
       }

        if (!isViewGone()) {
            // Unlike the fan/follow list, the indicator appears on every refresh, whether or not
            // rows are already shown, and never when loading a further page.
            if (refresh) {
                view.setLoadingState(true);
            }
        }

        final int nextPage = getNextPage(refresh);
        protocol.requestLikes(userId, nextPage, 30, new FxProtocolClient.GenericObjectHandler<SVMineLikeListEntity>() {
            @Override
            public void onSuccess(SVMineLikeListEntity entity) {
                finishLoading();
                setPageIndex(nextPage);

                if (entity != null) {
                    // A null entity keeps the previous hasMore, and the view still receives
                    // onDataLoaded with a null list.
                    hasMore = entity.hasNext;
                }

                if (!isViewGone()) {
                    view.setLoadingState(false);
                    List<SVMineLikeListEntity.SVMineLikeEntity> li = null;
                    if (entity != null) {
                        li = entity.list;
                    }
                    view.onDataLoaded(refresh, li);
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
                // Network errors are routed through onFail, so the loading flag is cleared and the
                // view gets onLoadError.
                onFail(100000, "");
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (view != null) {
            view.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public boolean isSelf() {
        // Ids of 0 (no bundle) or -1 (missing key) never count as the current user.
        return userId > 0 && userId == UserInfoManager.getKugouId();
    }
}
