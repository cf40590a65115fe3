/*
 * Connects a pull-to-refresh frame to a scroll listener that is bound to a presenter. The frame
 * calls checkCanDoRefresh to ask whether the content can be pulled down from its top. When a pull
 * starts, onRefreshBegin ends the refresh at once and passes control to onReachTop.
 */
package com.zaltatro.shortvideoapp.widget;

import android.app.Activity;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import com.zaltatro.shortvideo.common.frame.impl.ScrollFrame;
import com.zaltatro.shortvideo.widget.PresenterScrollListener;

public class PtrActivityDelegate<P extends ScrollFrame> extends PresenterScrollListener<P> implements PtrHandler {

    public PtrActivityDelegate(Activity context, P presenter) {
        super(context, presenter);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The refresh is completed before onReachTop runs, so the frame never stays in its
        // refreshing state while that work happens.
        frame.refreshComplete();
        onReachTop();
    }

    public void onRefreshReset() {
    }
}
