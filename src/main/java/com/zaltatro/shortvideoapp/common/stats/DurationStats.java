package com.zaltatro.shortvideoapp.common.stats;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Times how long a page stays shown (or stopped) under an event id: start begins the timing,
 * stop reports the seconds since then under the same id. A second start restarts the timing; a
 * stop without a start reports nothing.
 */
public class DurationStats {
    private static final Map<String, Long> sStarts = new HashMap<>();

    public static synchronized void start(String eventId) {
        sStarts.put(eventId, SystemClock.elapsedRealtime());
    }

    public static synchronized void stop(String eventId) {
        Long start = sStarts.remove(eventId);
        if (start == null) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
        StatisticsReporter.onEvent(eventId, String.valueOf(seconds));
    }

    /** Drops every running timing without reporting it. */
    public static synchronized void reset() {
        sStarts.clear();
    }
}
