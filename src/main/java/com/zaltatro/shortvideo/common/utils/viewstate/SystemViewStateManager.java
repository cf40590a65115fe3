package com.zaltatro.shortvideo.common.utils.viewstate;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layouts of an activity's window and tells the listener when the soft keyboard or
 * the navigation bar is shown or hidden. The part of the window's bottom that the visible frame
 * leaves out is the navigation bar while it is small, and keyboard plus navigation bar once it is
 * more than a quarter of the window.
 */
public class SystemViewStateManager {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;

    private View decorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean initFinished;
    private int navigationBarHeight;
    private int keyboardHeight;

    /** Forgets what was measured before. */
    public void init() {
        initFinished = false;
        navigationBarHeight = 0;
        keyboardHeight = 0;
    }

    public void register(Activity activity, final SystemViewStateListener listener) {
        release();
        decorView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayout(listener);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void release() {
        if (decorView != null && layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        decorView = null;
        layoutListener = null;
    }

    private void onLayout(SystemViewStateListener listener) {
        int windowHeight = decorView.getHeight();
        if (windowHeight <= 0) {
            return;
        }
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int hidden = Math.max(0, windowHeight - visible.bottom);
        if (hidden > windowHeight / 4) {
            int keyboard = hidden - navigationBarHeight;
            if (keyboard != keyboardHeight) {
                keyboardHeight = keyboard;
                listener.onKeyboardStateChanged(STATE_SHOWN, keyboard);
            }
            return;
        }
        if (keyboardHeight != 0) {
            keyboardHeight = 0;
            listener.onKeyboardStateChanged(STATE_HIDDEN, 0);
        }
        if (!initFinished) {
            initFinished = true;
            navigationBarHeight = hidden;
            listener.onInitFinished();
        } else if (hidden != navigationBarHeight) {
            navigationBarHeight = hidden;
            listener.onNavigationBarStateChanged(hidden > 0 ? STATE_SHOWN : STATE_HIDDEN, hidden);
        }
    }
}
