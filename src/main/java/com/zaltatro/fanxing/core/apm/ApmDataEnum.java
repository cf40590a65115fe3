package com.zaltatro.fanxing.core.apm;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Performance samples (APM). A sample starts with startTimeConsuming (a timing) or startRate
 * (a success or failure), collects parameters and an error, and end reports it to the
 * statistics service under the sample's name; remove drops it unreported.
 */
public enum ApmDataEnum {
    APM_SHORT_MAIN_RECOMMEND_TAB_TIME,
    APM_SHORT_MAIN_RECOMMEND_TAB_RATE,
    APM_PLAYER_START_PLAYING,
    APM_PLAYER_BIT_RATE,
    APM_PLAYER_BUFFERING_AUDIO_INFO,
    APM_PLAYER_BUFFERING_VIDEO_INFO,
    APM_PLAYER_AUDIO_TOTAL_COLLECT,
    APM_PLAYER_VIDEO_TOTAL_COLLECT;

    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean running;
    private long startTime;
    private boolean timing;
    private boolean success;

    public synchronized void startTimeConsuming() {
        reset();
        running = true;
        timing = true;
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void startRate(boolean success) {
        reset();
        running = true;
        this.success = success;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void addParams(String key, String value) {
        if (running) {
            params.put(key, value);
        }
    }

    /** Marks the sample failed with an error message, a step ("01") and an error code. */
    public synchronized void addError(String errorMsg, String step, int errorCode) {
        if (running) {
            success = false;
            params.put("error", errorMsg);
            params.put("step", step);
            params.put("code", String.valueOf(errorCode));
        }
    }

    public synchronized void end() {
        if (!running) {
            return;
        }
        String value = timing ? String.valueOf(SystemClock.elapsedRealtime() - startTime) : (success ? "1" : "0");
        StatisticsReporter.onEvent(name().toLowerCase(), value, params.toString());
        reset();
    }

    public synchronized void remove() {
        reset();
    }

    private void reset() {
        running = false;
        timing = false;
        success = false;
        params.clear();
    }
}
