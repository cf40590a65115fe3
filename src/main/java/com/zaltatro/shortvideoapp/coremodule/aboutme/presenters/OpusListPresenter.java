/*
 * Loads pages of one user's own videos for a profile list, forwards them to the list view, and
 * relays RecyclerView scroll state. readArguments sets the id, the page type and listMode, and
 * listMode goes out as the first request parameter. loadData requests batches of 30 through
 * OpusListProtocol with a has-next list handler, which yields the hasNext flag and the list. It
 * updates BaseListPresenter's page index and hasMore before notifying the view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.opus.protocol.OpusListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

public class OpusListPresenter extends BaseListPresenter<TopicEntity> {

    private long userId;
    private OpusListProtocol opusProtocol;
    /**
     * 0 for a self page and 1 otherwise, the inverse of computeListMode's result.
     */
    private int listMode;
    private int showPageType;

    public OpusListPresenter(ListContract.ListPageView<TopicEntity> view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            userId = arguments.getLong("KEY_KG_ID", -1);
            showPageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            int selfFlag = computeListMode(userId, showPageType);
            // computeListMode returns only 0 or 1, so exactly one branch runs; for example, page
            // type 1 gives selfFlag 1 and listMode 0.
            if (selfFlag == 0) {
                listMode = 1;
            } else if (selfFlag == 1) {
                listMode = 0;
            }
        }
        // Runs even when arguments is null, because userId then keeps its default of 0. The view
        // receives a null list.
        if (userId == 0 || userId == -1) {
            view.onDataLoaded(true, null);
        }
    }

    /** The kugou id whose opus list this is, from KEY_KG_ID. */
    public long getUserId() {
        return userId;
    }

    /**
     * 是否为自己的视频广场
     * @param userId 用户id
     * @return 如果是自己的广场返回1，否则返回0
     */
    private int computeListMode(long userId, int type) {
        // Returns 1 for page type 1, or for a positive id that matches the logged-in id; otherwise
        // it returns 0.
        return (type == 1 || (userId > 0 && userId == UserInfoManager.getKugouId())) ? 1 : 0;
    }

    @Override
    public void loadData(final boolean isLoadMore) {
        // Non-positive ids skip the request and only clear the spinner.
        if (userId <= 0) {
            view.showLoading(false);
            return;
        }
        if (tryBeginLoading()) {
            return;
        }
        // When isActive() is true the method returns before the spinner and the request; the
        // callbacks repeat the check before touching the view.
        if (isActive()) {
            return;
        }
        if (isLoadMore) {
            view.showLoading(true);
        }
        if (opusProtocol == null) {
            opusProtocol = new OpusListProtocol(view.getContext());
        }
        // For page type 1 the id follows the current login on each load; after a logout it becomes
        // 0, and the next call stops at the first check.
        if (1 == showPageType) {
            if (UserInfoManager.isLogin()) {
                userId = UserInfoManager.getKugouId();
            }
            else {
                userId = 0;
            }
        }
        final int page = getNextPage(isLoadMore);
        // The handler reads the response's "hasNext" and "list" keys and passes them to onSuccess.
        opusProtocol.requestOpusList(listMode, userId, page, 30, new FxProtocolClient.HasNextListHandler<TopicEntity>("hasNext", "list") {
            @Override
            public void onSuccess(boolean hasNext, List<TopicEntity> opusList) {
                finishLoading();

                setPageIndex(page);

                hasMore = hasNext;
                if (!isActive()) {
                    view.showLoading(false);
                    view.onDataLoaded(isLoadMore, opusList);
                }
            }

            @Override
            public void onFail(Integer integer, String msg) {
                finishLoading();
                if (!isActive()) {
                    view.showLoading(false);
                    view.onLoadError(isLoadMore, integer, msg);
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
        // listMode is set once in readArguments and does not follow later login changes or id
        // substitution.
        return listMode == 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Passes scroll state to the view only while a view is attached.
        if (view != null) {
            view.onScrollStateChanged(recyclerView, newState);
        }
    }

}
