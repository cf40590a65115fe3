/*
 * Forwards preview requests from a preview view to the detail presenter held in PresenterRegistry.
 * It keeps no state of its own, and its event and restore callbacks do nothing.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.ItemPreviewContract;

public class PlaybackProgressBridge implements ItemPreviewContract.PreviewPresenter {
    private final ItemPreviewContract.PreviewBaseView view;
    private final PresenterRegistry manager;

    public PlaybackProgressBridge(ItemPreviewContract.PreviewBaseView view, PresenterRegistry manager) {
        this.view = view;
        this.manager = manager;
        this.view.setPresenter(this);
    }

    @Override
    public boolean isActive() {
        return view == null || view.isAlive();
    }

    @Override
    public void restoreState(Bundle outState) {

    }

    @Override
    public void onEvent(int what, Bundle extras) {

    }

    @Override
    public void previewItem(long start, long end, boolean playing) {
        // A DetailPresenter must already be registered under
        // ItemPreviewContract.DetailPresenter.class; start, end and playing pass through
        // unchanged.
        manager.get(ItemPreviewContract.DetailPresenter.class).applyPreview(start, end, playing);
    }
}
