/*
 * Shows or hides the loading indicator at the end of the video list and marks whether the first
 * item is current, based on the shared PlayerController. attachView picks hotspot mode when the
 * controller is in play-list mode, and only the other mode tracks the first page. onEvent reacts
 * to three host events: 116, which PlayerPagePresenter raises when a load starts; 117, raised when
 * a load ends; and 103, raised after a page is selected. When the last item is current and no more
 * pages exist, it raises event 118 with true. PlayerPagePresenter answers 118 by setting loop
 * mode.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;

public class PlayerLoadPresenter extends BasePresenter implements PlayerContract.LoadPresenter {
    /**
     * Holds the load view, not a presenter; every UI change in this class goes through it.
     */
    private PlayerContract.LoadView presenter;

    public PlayerLoadPresenter(ComponentHost host) {
        super(host);
        presenter = new PlayerLoadView(this, host);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        PlayerController controller = host.getService(PlayerController.class);
        // Play-list mode skips updateFirstPage here, and updateFirstPage also ignores that mode.
        boolean isHotspot = controller.isFromPlayList();
        if (isHotspot) {
            presenter.setHotspotMode(true);
            presenter.bindView(view);
        } else {
            presenter.setHotspotMode(false);
            presenter.bindView(view);
            updateFirstPage();
        }
    }

    @Override
    public void onEvent(int event, Bundle data) {
        super.onEvent(event, data);
        // 117 needs the loading state cleared before the first-page flag is refreshed; 103 and 116
        // re-check whether the end of the list shows the loading text.
        switch (event) {
            case 117:
                finishLoad();
                updateFirstPage();
                break;
            case 103:
                updateFirstPage();
                checkLoadMore();
                break;
            case 116:
                checkLoadMore();
                break;
        }
    }

    ///区分是否是第一页
    private void updateFirstPage() {
        PlayerController controller = host.getService(PlayerController.class);
        if (controller == null) return;
        boolean isHotspot = controller.isFromPlayList();
        if (!isHotspot) {
            presenter.setFirstPage(controller.getCurrentIndex() == 0);
        }
    }

    /**
     * Worked case: with 10 items and index 9, a running load shows the loading text; no load and
     * no more pages raises 118; any other index hides the indicator.
     */
    private void checkLoadMore() {
        PlayerController controller = host.getService(PlayerController.class);
        if (controller == null) return;
        boolean isLoading = controller.isLoading();
        int pagePosition = controller.getCurrentIndex();
        int listSize = controller.getOpusCount();
        // An empty list gives listSize-1 = -1, which an index of 0 never matches, so that case
        // ends in finishLoad.
        if (isLoading && (pagePosition == listSize-1)) {//isLoading=true in PlayerPagePresenter
            presenter.setLoadingVisible(true);
            presenter.setLoadingText(getActivity().getResources().getString(R.string.sv_player_loading_data));
        } else if(!controller.hasMore() && (pagePosition == listSize - 1)) {//分页结束
            Bundle data = new Bundle();
            data.putBoolean("extra_key_boolean", true);
            host.onEvent(118, data);
        } else {
            finishLoad();
        }
    }

    private void finishLoad() {
        PlayerController controller = host.getService(PlayerController.class);
        if (controller == null) return;
        // Repeats the end-of-list check so that a finished load that reached the final page also
        // raises 118.
        if(!controller.hasMore() && (controller.getCurrentIndex() == controller.getOpusCount()-1)) {//分页结束
            Bundle data = new Bundle();
            data.putBoolean("extra_key_boolean", true);
            host.onEvent(118, data);
        }
        presenter.setLoadingVisible(false);
        presenter.finishLoading();
    }

    @Override
    public void requestRefresh() {
        // PlayerPagePresenter handles 2000 by reporting a refresh, checking the network and
        // reloading the list.
        host.onEvent(2000, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.release();
    }

    @Override
    public void onDestroy() {
        // The view is released before the base teardown. onStop releases it as well, so release
        // may run twice.
        presenter.release();
        super.onDestroy();
    }
}
