/*
 * Measures elapsed time on the elapsedRealtime clock by adding each measured span into
 * accumulatedMs. A startTimeMs of zero means start was never called, so takeElapsed then returns
 * only the stored total.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.os.SystemClock;

public class StopWatch {
    // 累计的计时毫秒数
    private long accumulatedMs = 0;
    private long startTimeMs = 0;

    public void start() {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public void pause() {
        accumulatedMs += SystemClock.elapsedRealtime() - startTimeMs;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public void reset() {
        accumulatedMs = 0;
    }

    public void addTime(long timeMs) {
        accumulatedMs += timeMs;
    }

    /**
     * While running, adds the current span to the total and restarts the span at now, so repeated
     * calls never count the same time twice. The reset flag clears only the total, not the start
     * time.
     */
    public long takeElapsed(boolean reset) {
        long elapsed;
        if (startTimeMs != 0) {
            accumulatedMs += SystemClock.elapsedRealtime() - startTimeMs;
            startTimeMs = SystemClock.elapsedRealtime();
            elapsed = accumulatedMs;
        } else {
            elapsed = accumulatedMs;
        }
        if (reset) {
            accumulatedMs = 0;
        }
        return elapsed;
    }


}
