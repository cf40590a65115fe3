/*
 * Common base for the material presenters. It keeps the view, the shared selection model and the
 * PresenterRegistry, attaches itself to the view on construction, and supplies empty restoreState
 * and onEvent for subclasses to override.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.ContextFrame;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;

public abstract class BasePresenter implements MaterialEventListener {
    protected SegmentSelectionModel selectionModel;
    protected ContextFrame<FrameStateRestorer> view;
    protected PresenterRegistry manager;

    public BasePresenter(ContextFrame<FrameStateRestorer> view, SegmentSelectionModel selectionModel, PresenterRegistry manager) {
        this.view = view;
        this.view.setPresenter(this);
        this.selectionModel = selectionModel;
        this.manager = manager;
    }

    @Override
    public boolean isActive() {
        // A presenter with no view counts as active.
        return view == null || view.isAlive();
    }

    @Override
    public void restoreState(Bundle outState) {

    }

    @Override
    public void onEvent(int what, Bundle extras) {

    }
}
