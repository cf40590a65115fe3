/*
 * Default EventListener for presenters to subclass: every callback is empty except for tracking a
 * paused flag and whether attachView has run. Activity access and host validity are read through
 * the ComponentHost given to the constructor.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 为吻合{@link ComponentHost},所有{@link PresenterHost} 所持有{@link EventListener} 的类型都设为public
 */
public class BasePresenter implements EventListener {
    protected ComponentHost host;
    /**
     * Set by attachView and cleared only by onDestroy.
     */
    protected boolean viewAttached = false;

    public BasePresenter(ComponentHost host) {
        this.host = host;
    }

    /* 该activity处于onPause状态 */
    protected boolean paused;

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // paused starts false, becomes true in onPause and false again here.
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        viewAttached = false;
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    @Override
    public boolean isHostInvalid() {
        // A null activity counts as invalid, just like a finishing one.
        return host.getActivity() == null || host.getActivity().isFinishing();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void attachView(View rootView) {
        viewAttached = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onEvent(int type, Bundle data) {

    }

}
