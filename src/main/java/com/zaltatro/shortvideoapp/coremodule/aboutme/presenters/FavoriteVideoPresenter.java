/*
 * Loads pages of favorited videos for one user's profile list and hands each page to the list
 * view. readArguments takes the user id and page type from the bundle, and reports an empty list
 * at once when the id is 0 or -1. loadData then asks FavoriteVideoProtocol for batches of 30 and
 * forwards success or failure to the view only while isActive() returns false. The page index,
 * hasMore and the loading guard belong to BaseListPresenter, and the request callbacks update
 * them.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenters;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.FavoriteVideoProtocol;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoPresenter extends BaseListPresenter<TopicEntity> {

    /**
     * Starts as the id from KEY_KG_ID (-1 when absent). loadData can replace it with the logged-in
     * user's id, or 0, when showPageType is 1.
     */
    private long userId;
    /**
     * Holds 1 or 0 from computeSelfFlag, and isSelf recomputes it on every call.
     */
    private int isSelfView;
    private FavoriteVideoProtocol favoriteProtocol;
    private int showPageType;

    public FavoriteVideoPresenter(ListContract.ListPageView<TopicEntity> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            // The default of -1 marks a missing id, which the check below handles along with 0.
            userId = arguments.getLong("KEY_KG_ID", -1);
            showPageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            isSelfView = computeSelfFlag(userId, showPageType);

            // Gives the view an empty list for ids 0 and -1 so it can settle without a request;
            // loadData also returns early for these ids.
            if (userId == 0 || userId == -1) {
                this.view.onDataLoaded(true, new ArrayList<TopicEntity>());
            }
        }
    }

    /**
     * 是否为自己的视频广场
     * @param userId 用户id
     * @return 如果是自己的广场返回1，否则返回0
     */
    private int computeSelfFlag(long userId, int type) {
        // Page type 1 counts as self whatever the id is; otherwise the id must be positive and
        // equal to the logged-in id, so id 0 with type 2 gives 0.
        return (type == 1 || (userId > 0 && userId == UserInfoManager.getKugouId())) ? 1 : 0;
    }

    @Override
    public void loadData(final boolean isLoadMore) {
        // Stops at non-positive ids, including 0 and -1 from readArguments, clearing the spinner
        // instead of sending a request.
        if (userId <= 0) {
            view.showLoading(false);
            return;
        }
        if (tryBeginLoading()) {
            return;
        }
        if (!isActive() && isLoadMore) {
            view.showLoading(true);
        }
        // The protocol is created on the first load and reused by later loads.
        if (favoriteProtocol == null) {
            favoriteProtocol = new FavoriteVideoProtocol(view.getContext());
        }
        // For page type 1 the id follows the current login on each load; after a logout it becomes
        // 0, so the next call returns at the first check.
        if (1 == showPageType) {
            if (UserInfoManager.isLogin()){
                userId = UserInfoManager.getKugouId();
            } else {
                userId =  0;
            }
        }
        // The page is computed before the request and passed to setPageIndex only in onSuccess.
        final int page = getNextPage(isLoadMore);
        favoriteProtocol.requestFavorites(userId, page, 30, new FxProtocolClient.GenericObjectHandler<TopicDetailListEntity>() {
            @Override
            public void onSuccess(TopicDetailListEntity result) {
                finishLoading();

                setPageIndex(page);
                List<TopicEntity> list = null;
                // A null result leaves hasMore unchanged and passes a null list to the view.
                if (result != null) {
                    hasMore = result.isHasNext();
                    list = result.getList();
                }
                if (!isActive()) {
                    view.showLoading(false);
                    view.onDataLoaded(isLoadMore, list);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                finishLoading();
                if (!isActive()) {
                    view.showLoading(false);
                    view.onLoadError(isLoadMore, code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors take the failure path with code 100000 and an empty message.
                this.onFail(100000, "");
            }
        });
    }

    @Override
    public boolean isSelf() {
        // Recomputed here so that a login change after readArguments changes the answer.
        isSelfView = computeSelfFlag(userId, showPageType);
        return isSelfView == 1;
    }
}
