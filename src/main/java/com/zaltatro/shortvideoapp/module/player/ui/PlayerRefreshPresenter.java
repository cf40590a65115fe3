/*
 * Wraps the pull-to-refresh layout found in the bound content view so the player can drive it. A
 * pull asks the callback to update and schedules the spinner to stop one second later, except in
 * single-player mode. Every setter forwards to the layout only after bindView has found it. Before
 * that, only the single-player flag is kept, and bindView applies it; release cancels the pending
 * stop and clears the spinner.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.view.View;

import com.zaltatro.fanxing.shortvideo.widget.DkPullToRefreshLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;

/**
 *
 * 用于负责视频播放过程子view的刷新操作
 */
public class PlayerRefreshPresenter implements PlayerContracts.RefreshView {

    /** 刷新的容器 */
    private DkPullToRefreshLayout refreshLayout;

    private ComponentHost playerController;
    //回调给PlayerController
    private PlayerContracts.PlayerStateView refreshCallback;
    /**
     * 是否只有一次视频
     */
    private boolean singlePlayer;

    public PlayerRefreshPresenter(PlayerContracts.PlayerStateView refreshCallback,
                                  ComponentHost playerController) {
        this.refreshCallback = refreshCallback;
        this.playerController = playerController;
    }

    @Override
    public void bindView(View contentView) {
        // bindView must run before the other setters have any effect; the cast assumes the view
        // with this id is a DkPullToRefreshLayout.
        refreshLayout = (DkPullToRefreshLayout) contentView.findViewById(R.id.dk_pull_refresh_view);
        refreshLayout.setOnRefreshListener(new DkPullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // While singlePlayer is set, a pull is ignored here: no update request and no stop
                // timer.
                if(!singlePlayer) {
                    refreshCallback.update();
                    // The stop is time-based: it fires 1000 ms after the update request, whether
                    // or not the update has finished.
                    refreshLayout.postDelayed(stopRefreshTask, 1000);
                }
            }

            @Override
            public void onPullUpReleased() {

            }
        });

        // Applies a flag that setSinglePlayer may have stored before the layout existed.
        refreshLayout.setSinglePlayer(singlePlayer);
        refreshLayout.requestLayout();
    }

    @Override
    public void setSinglePlayer(boolean singleCard) {
        this.singlePlayer = singleCard;

        if(refreshLayout != null) {
            refreshLayout.setSinglePlayer(singleCard);
            refreshLayout.requestLayout();
        }
    }

    public void stopRefreshing() {
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void release() {
        if(refreshLayout != null) {
            // Removing the posted task stops a queued stopRefreshing from running after release.
            refreshLayout.removeCallbacks(stopRefreshTask);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setCanRefreshTop(boolean isCanRefresh) {
        if (refreshLayout != null) {
            refreshLayout.setCanRefreshTop(isCanRefresh);
        }
    }

    @Override
    public void setCanRefreshBottom(boolean canRefreshBottom) {
        if(refreshLayout != null) {
            refreshLayout.setCanRefreshBottom(canRefreshBottom);
        }
    }

    @Override
    public void startRefresh() {
        if(refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void setLoadingText(String requestText) {
        if(refreshLayout != null) {
            refreshLayout.setLoadingText(requestText);
        }
    }

    /**
     * Created once with the object, so postDelayed and removeCallbacks refer to the same Runnable
     * instance.
     */
    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            stopRefreshing();
        }
    };
}
