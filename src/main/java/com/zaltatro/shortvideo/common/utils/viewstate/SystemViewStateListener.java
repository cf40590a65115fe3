package com.zaltatro.shortvideo.common.utils.viewstate;

/**
 * Told by SystemViewStateManager about the soft keyboard and the navigation bar of a window.
 * state is {@link SystemViewStateManager#STATE_SHOWN} or {@link SystemViewStateManager#STATE_HIDDEN}.
 */
public interface SystemViewStateListener {

    /** The first layout was measured; the navigation bar height is known. */
    void onInitFinished();

    void onKeyboardStateChanged(int state, int keyboardHeight);

    void onNavigationBarStateChanged(int state, int navigationBarHeight);
}
