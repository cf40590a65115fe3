/*
 * Base delegate for screens with a RecyclerView grid that passes its own resume, pause, start,
 * stop and destroy events down to the visible list items implementing IDelegate. Subclasses must
 * assign recyclerView and layoutManager; until layoutManager is set, events reach no item. Each
 * forward is posted to mView, so it runs later from that view's message queue, after the super
 * call has finished, and items scrolled off screen receive nothing.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.base.IDelegate;

public abstract class MultiShowAbsDelegate extends BaseDelegate {

    protected RecyclerView recyclerView;
    protected FixGridLayoutManager layoutManager;

    public MultiShowAbsDelegate(Activity activity) {
        super(activity);
    }

    // lifecycle codes: 1 resume, 2 pause, 3 start, 4 stop, 5 destroy
    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycle(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifecycle(5);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycle(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycle(3);
    }

    /**
     * Visits the visible positions inclusively: first 2 and last 4 reach items 2, 3 and 4. Holders
     * that don't implement IDelegate, and positions with no bound holder, are skipped. Without
     * mView nothing is posted.
     */
    private void dispatchLifecycle(final int lifeCycler) {
        if (mView != null) {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager != null) {
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        Logger.debug("SVMultiShowAbsDelegate", "onStopRecording: first = " + first + ",last = " + last
                                + ",lifeCycler=" + lifeCycler + ",belong=" + getActivity().getClass().getSimpleName());
                        for (int i = first; i < last + 1; i++) {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                            if (holder instanceof IDelegate) {
                                IDelegate.LifecycleDispatcher.dispatch((IDelegate) holder, lifeCycler);
                            }
                        }
                    }
                }
            });
        }
    }
}
