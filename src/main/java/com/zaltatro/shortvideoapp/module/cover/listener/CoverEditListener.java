/*
 * Connects the cover screen's frame strip to the host's events: it builds the strip from the
 * duration the preview announces, and turns the strip's scroll callbacks into scroll-start and
 * scroll-end events that CoverPreviewListener answers by pausing and seeking.
 */
package com.zaltatro.shortvideoapp.module.cover.listener;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.cover.state.CoverState;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverContract;
import com.zaltatro.shortvideoapp.module.cover.ui.CoverTimelinePresenter;

/**
 * Runs the frame strip where the cover's time is chosen, and tells the preview when the choice
 * changes.
 */
public class CoverEditListener extends BasePresenter implements CoverContract.CoverClipCallback {

    private final CoverContract.CoverTimelineView timelineView;

    public CoverEditListener(ComponentHost host) {
        super(host);
        // The strip presenter gets this class as its callback and the host's CoverState, so the
        // host must already offer that service.
        timelineView = new CoverTimelinePresenter(host.getActivity(), this, host.getService(CoverState.class));
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        timelineView.initView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timelineView.release();
    }

    @Override
    public void onEvent(int type, Bundle data) {
        if (type == CoverPreviewListener.EVENT_DURATION) {
            timelineView.setupFrames(data.getInt("duration"));
        }
    }

    @Override
    public void onScrollStart() {
        host.onEvent(CoverPreviewListener.EVENT_SCROLL_START, null);
    }

    @Override
    public void onScrollProgress(long position) {
        Bundle data = new Bundle();
        data.putLong("position", position);
        // Every progress report is sent as a scroll-end event with the position in ms, which the
        // preview turns into a seek.
        host.onEvent(CoverPreviewListener.EVENT_SCROLL_END, data);
    }
}
