package com.zaltatro.fanxing.core.ack.timer;

import android.os.SystemClock;

/**
 * Measures the time since the last ack attempt or network change.
 */
public class AckTimerManager {

    private static final AckTimerManager INSTANCE = new AckTimerManager();

    private volatile long startTime = SystemClock.elapsedRealtime();

    public static AckTimerManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
