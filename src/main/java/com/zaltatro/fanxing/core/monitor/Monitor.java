package com.zaltatro.fanxing.core.monitor;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

/**
 * Reports how a monitored operation went: its monitor id, success (1) or failure (0), how long it
 * took in milliseconds, and on failure the error code and message.
 */
public class Monitor {

    public static void report(int monitorId, int success, long durationMs, Integer errorCode, String errorMsg) {
        StatisticsReporter.onEvent("monitor_" + monitorId, String.valueOf(success), String.valueOf(durationMs),
                success == 1 ? "" : errorCode + ":" + errorMsg);
    }
}
