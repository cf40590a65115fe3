/*
 * Implements every PtrUIHandler callback with an empty body. A pull-to-refresh handler can extend
 * it and override only the callbacks it needs, while the rest stay no-ops.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/** A PtrUIHandler that does nothing, for handlers that want only some of the callbacks. */
public class PtrUIHandlerAdapter implements PtrUIHandler {

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
    }
}
