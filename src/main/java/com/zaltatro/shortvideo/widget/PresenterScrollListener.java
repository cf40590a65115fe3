/*
 * Passes the scroll hooks of BaseScrollListener on to a presenter held through a weak reference,
 * so this listener does not keep the presenter alive. Reaching the bottom turns the presenter's
 * scrolling off and reaching the top turns it back on. Each hook first checks isPresenterGone.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.ScrollFrame;

import java.lang.ref.WeakReference;

public class PresenterScrollListener<P extends ScrollFrame> extends BaseScrollListener {

    private WeakReference<P> presenterRef;

    public PresenterScrollListener(Activity activity, P presenter) {
        super(activity);
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    protected void onRecyclerScrolled(RecyclerView rh, int fdy) {
        P pr = presenterRef.get();
        if (!isPresenterGone()) {
            pr.onScrolled(rh, fdy);
        }
    }

    /**
     * Only flips the flag while it is still on, so repeated bottom hits do not call
     * setScrollEnabled again.
     */
    @Override
    protected void onReachBottom() {
        P pr = presenterRef.get();
        if (!isPresenterGone() && pr.isScrollEnabled()) {
            pr.setScrollEnabled(false);
        }
    }

    public boolean isPresenterGone() {
        if (presenterRef == null) {
            return true;
        } else {
            P pr = presenterRef.get();
            if (pr == null || pr.isActive()) return true;
        }
        return false;
    }

    @Override
    protected void onReachTop() {
        if (!isPresenterGone()) {
            P pr = presenterRef.get();
            pr.setScrollEnabled(true);
        }
    }
}
