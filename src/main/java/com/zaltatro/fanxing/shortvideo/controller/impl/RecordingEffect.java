package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Feedback on the record page while a long press records: a haptic tick when it starts, and the
 * screen kept on until it stops.
 */
public class RecordingEffect {
    private final View rootView;
    private boolean running;

    public RecordingEffect(View rootView) {
        this.rootView = rootView;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Does nothing unless setRunning(true) came first. */
    public void start() {
        if (!running || rootView == null) {
            return;
        }
        rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        rootView.setKeepScreenOn(true);
    }

    public void stop() {
        if (rootView != null) {
            rootView.setKeepScreenOn(false);
        }
    }
}
