/*
 * Keeps at most one global-layout listener registered: addListener first unregisters the previous
 * pair, and removeListener unregisters and forgets it, so a second call or a call before any add
 * does nothing.
 */
package com.zaltatro.video.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Holds one global-layout listener on a view so that it can remove itself later.
 */
public class LayoutListenerHelper {
    private View view;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public void addListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeListener();
        this.view = view;
        this.listener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void removeListener() {
        if (view != null && listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        view = null;
        listener = null;
    }
}
