package com.zaltatro.shortvideoapp.module.cover.listener;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.cover.state.CoverState;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverContract;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverVideoPresenter;

/**
 * Runs the looping preview of the chosen time window. It tells the frame strip the video's
 * duration, and follows the strip: scrolling stops the loop, a new start seeks to it.
 */
public class CoverPreviewListener extends BasePresenter implements CoverContract.CoverSizeCallback {

    /** The video's duration is known; "duration" holds it in ms. */
    static final int EVENT_DURATION = 101;
    /** The frame strip started scrolling. */
    static final int EVENT_SCROLL_START = 102;
    /** The frame strip stopped; "position" holds the window's start in ms. */
    static final int EVENT_SCROLL_END = 103;
    /** The cover screen is closing. */
    private static final int EVENT_FINISH = 8;

    private final CoverContract.CoverVideoView videoView;

    public CoverPreviewListener(ComponentHost host) {
        super(host);
        videoView = new CoverVideoPresenter(host.getActivity(), this, host.getService(CoverState.class));
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        videoView.initView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.cancelAllTicks();
    }

    @Override
    public void onEvent(int type, Bundle data) {
        if (type == EVENT_SCROLL_START) {
            videoView.pausePlayback();
        } else if (type == EVENT_SCROLL_END) {
            videoView.seekTo((int) data.getLong("position"));
        } else if (type == EVENT_FINISH) {
            videoView.cancelAllTicks();
        }
    }

    @Override
    public void onFitSizeChanged(int w, int h) {
        // The preview fits itself to the view; nothing else on this screen depends on its size.
    }

    @Override
    public void onDurationChanged(int duration) {
        Bundle data = new Bundle();
        data.putInt("duration", duration);
        host.onEvent(EVENT_DURATION, data);
    }
}
