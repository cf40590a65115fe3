package com.zaltatro.shortvideo.common.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a click that comes too soon after the last accepted one is fast.
 */
public final class ClickUtil {

    private static final long DEFAULT_INTERVAL_MS = 500L;

    private static long lastClickTime;

    private ClickUtil() {
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL_MS);
    }

    /** True when less than intervalMs passed since the last click that was not fast. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
