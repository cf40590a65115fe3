/*
 * Loads pages of comment messages for the user id passed in the arguments, picking one of two
 * protocols by showPageType. loadData uses userKgId and showPageType as readArguments left them;
 * both default to 0. Each request asks for 30 items, and both paths follow the same rules: only a
 * full page sets hasMore, and error 200002 ends the list instead of reporting a failure.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.CommentListProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.ShortVideoCommentsProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

public class CommentPresenter extends BaseListPresenter<SVComment> implements ListContract.Presenter {
    private ShortVideoCommentsProtocol pageProtocol;
    private CommentListProtocol commentProtocol;

    private int showPageType;
    private long userKgId;

    public CommentPresenter(ListContract.ListPageView<SVComment> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // Without a bundle, both fields stay 0, which selects CommentListProtocol and makes isSelf
        // false.
        if (savedInstanceState != null){
            userKgId = savedInstanceState.getLong("KEY_KG_ID", 0L);
            showPageType = savedInstanceState.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }
    }

    @Override
    public void loadData(final boolean isRefresh) {
        if (tryBeginLoading()) {
            return;
        }
        if (!isViewGone()) {
            view.showLoading(view.isEmpty());
        }
        loadComments(isRefresh);
    }

    @Override
    public boolean isSelf() {
        // True only for a positive id equal to the logged-in user's id, so the default 0 never
        // counts as self.
        return userKgId > 0 && userKgId == UserInfoManager.getKugouId();
    }

    private void loadComments(final boolean isRefresh) {
        // showPageType 0 uses CommentListProtocol.requestCommentList, and any other value uses
        // ShortVideoCommentsProtocol.requestComments; each protocol is created on first use and
        // then kept.
        if (showPageType == 0) {
            if (commentProtocol == null) {
                commentProtocol = new CommentListProtocol(view.getContext());
            }
            final int pageIndex = getNextPage(isRefresh);
            commentProtocol.requestCommentList(pageIndex, 30, userKgId, new FxProtocolClient.CountListHandler<SVComment>() {
                @Override
                public void onSuccess(int count, List<SVComment> data) {
                    if (isViewGone()) return;
                    finishLoading();
                    setPageIndex(pageIndex);
                    // The handler's count is ignored. hasMore is true only when exactly 30 items
                    // came back; e.g. 30 gives true, while 12 or a null list gives false.
                    CommentPresenter.this.hasMore = (data != null ? data.size() : 0) == 30;
                    view.onDataLoaded(isRefresh, data);
                }

                @Override
                public void onNetworkError() {
                    if (isViewGone()) return;
                    onFail(100000, "网络无法连接");
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    if (isViewGone()) return;
                    finishLoading();
                    // Error 200002 is handled like an empty final page: the page index advances,
                    // hasMore turns false and the view gets null data instead of an error. Any
                    // other code, including 100000 from onNetworkError, hides loading and reports
                    // the error.
                    if (errorCode == 200002) {
                        setPageIndex(pageIndex);
                        CommentPresenter.this.hasMore = false;
                        view.onDataLoaded(isRefresh, null);
                    } else {
                        view.showLoading(false);
                        view.onLoadError(isRefresh, errorCode, "获取评论消息失败");
                    }
                }
            });
        } else {
            if (pageProtocol == null) {
                pageProtocol = new ShortVideoCommentsProtocol(view.getContext());
            }
            final int pageIndex = getNextPage(isRefresh);
            pageProtocol.requestComments(pageIndex, 30, userKgId, new FxProtocolClient.CountListHandler<SVComment>() {
                @Override
                public void onSuccess(int count, List<SVComment> data) {
                    if (isViewGone()) return;
                    finishLoading();
                    setPageIndex(pageIndex);
                    // Same full-page rule as the first branch: only exactly 30 items set hasMore.
                    CommentPresenter.this.hasMore = (data != null ? data.size() : 0) == 30;
                    view.onDataLoaded(isRefresh, data);
                }

                @Override
                public void onNetworkError() {
                    if (isViewGone()) return;
                    onFail(100000, "网络无法连接");
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    if (isViewGone()) return;
                    finishLoading();
                    // Same 200002 end-of-list handling as the first branch.
                    if (errorCode == 200002) {
                        setPageIndex(pageIndex);
                        CommentPresenter.this.hasMore = false;
                        view.onDataLoaded(isRefresh, null);
                    } else {
                        view.showLoading(false);
                        view.onLoadError(isRefresh, errorCode, "获取评论消息失败");
                    }
                }
            });
        }
    }

}
