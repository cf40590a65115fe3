package com.zaltatro.shortvideoapp.module.player.ui;

import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;

/**
 * Contracts of the player's page pager and of its loading indicator.
 */
public interface PlayerContract {

    /**
     * The vertical pager of player pages.
     */
    interface PageView {
        void bindView(View view);

        void setCurrentPage(int position);

        /** Rebuilds the pages around pagePosition. */
        void refreshPages(int pagePosition);

        void notifyDataChanged();

        void showLoading(boolean show);

        void setBlackBackground();

        /** Moves on to the next page; autoPlayNext tells whether this follows a finished video. */
        void advance(boolean autoPlayNext);

        void setLoopMode(boolean loopMode);

        void pausePlayer();

        void resumePlayer();

        View getViewPager();

        void setCurrentActive(boolean connect);

        void setCurrentVisible(boolean visible);

        void applyPlayerState(int state);
    }

    /**
     * The presenter behind the loading indicator.
     */
    interface LoadPresenter extends EventListener {
        /** Asks the host to reload the list from its first page. */
        void requestRefresh();
    }

    /**
     * The "loading more / end of list" indicator under the pager.
     */
    interface LoadView {
        void bindView(View view);

        /** Hotspot lists are not refreshed from the first page. */
        void setHotspotMode(boolean hotspot);

        void setFirstPage(boolean firstPage);

        void setLoadingVisible(boolean visible);

        void setLoadingText(String text);

        void finishLoading();

        void release();
    }
}
