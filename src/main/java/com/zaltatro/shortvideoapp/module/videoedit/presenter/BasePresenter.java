package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

/**
 * Base of the edit screen's presenters: holds the shared EditContext and the EventDispatcher, and
 * attaches itself to its view.
 */
public abstract class BasePresenter implements FrameStateRestorer {

    /** What every edit panel gives its presenter. */
    public interface EditView {
        Context getContext();

        boolean isViewInvalid();

        void attachPresenter(FrameStateRestorer presenter);

        void setEditContext(EditContext editContext);
    }

    protected final EditView baseView;
    protected final EditContext editContext;
    protected final EventDispatcher dispatcher;

    public BasePresenter(EditView view, EditContext editContext, EventDispatcher dispatcher) {
        this.baseView = view;
        this.editContext = editContext;
        this.dispatcher = dispatcher;
        view.attachPresenter(this);
    }

    @Override
    public boolean isActive() {
        return baseView == null || !baseView.isViewInvalid();
    }

    @Override
    public void restoreState(Bundle bundle) {
    }

    /** A message another presenter sent through the dispatcher; msg may be null. */
    public void handleMessage(int id, Bundle msg) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleNetworkState(boolean connected) {
    }
}
