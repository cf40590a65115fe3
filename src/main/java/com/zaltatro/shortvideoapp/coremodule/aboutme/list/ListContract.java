package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.ScrollFrame;

import java.util.List;

/**
 * A paged list page: the view shows pages that its presenter loads.
 */
public interface ListContract {

    interface ListPageView<T> {
        Context getContext();

        void setPresenter(Presenter presenter);

        /** True once the page is gone; presenters then drop their results (BaseListPresenter.isViewGone). */
        boolean canPullToRefresh();

        void showLoading(boolean show);

        void setLoadingState(boolean loading);

        /** A page arrived; with refresh it replaces the list, otherwise it is appended. */
        void onDataLoaded(boolean refresh, List<T> data);

        void onLoadError(boolean refresh, int code, String message);

        void onDataChanged(Presenter presenter);

        boolean isEmpty();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /** The list's scroll listener drives the presenter as a {@link ScrollFrame}. */
    interface Presenter extends ScrollFrame {
        /** Reads the page's arguments; also called again when they change. */
        void readArguments(Bundle arguments);

        /** Loads the first page with refresh, else the next one. */
        void loadData(boolean refresh);

        /** Whether the list is the logged-in user's own. */
        boolean isSelf();

        boolean isHasMore();

        int getHeaderCount();

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }
}
