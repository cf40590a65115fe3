/*
 * Receives preview ranges forwarded through PresenterRegistry and shows them on its preview view.
 * It counts as active when it has no view or the view is alive, and it ignores events.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.svmontage.material.contract.ItemPreviewContract;

public class PlayerProgressPresenter implements ItemPreviewContract.DetailPresenter {
    private final ItemPreviewContract.PreviewView view;
    private final PresenterRegistry manager;

    public PlayerProgressPresenter(ItemPreviewContract.PreviewView view, PresenterRegistry manager) {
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
    public void applyPreview(long start, long end, boolean playing) {
        // Passes start, end and playing to the view without checking or clamping them.
        view.showPreview(start,end, playing);
    }
}
