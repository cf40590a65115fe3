/*
 * Records elapsed-time measurements in a concurrent map. markStart stores a start timestamp under
 * the key plus "start". A later markEnd turns that timestamp into a duration string under the
 * plain key, which getParam can then read. putParam adds arbitrary string values to the same map,
 * and clear empties it.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.logger.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 性能统计数据，用来保存各项耗时的
 */
public class ApmParamsBuilder {
    private ConcurrentHashMap<String, Object> params;

    public ApmParamsBuilder() {
        params = new ConcurrentHashMap<>();
    }

    public synchronized void markStart(String key) {
        long startTime = SystemClock.elapsedRealtime();
        params.put(key + "start", startTime);
        Logger.debug("ApmParamsBuilder", "startTime =" + key + startTime);
    }

    /**
     * Only the first markEnd for a key counts. For example, a start of 1000 ms and an end at 1350
     * ms stores "350". Without a positive Long start, no duration is written. The start entry is
     * dropped unless the key was already recorded.
     */
    public synchronized void markEnd(String key) {
        if (params.containsKey(key)) {
            //已经统计过了
            return;
        }
        Object start = params.get(key + "start");
        if (start instanceof Long && (Long) start > 0) {
            long now = SystemClock.elapsedRealtime();
            long cost = now - (Long) start;
            params.put(key, cost + "");
            Logger.debug("ApmParamsBuilder", "endTime costTime=" + key + cost);
        } else {
            params.remove(key);
        }
        params.remove(key + "start");
    }

    public synchronized boolean isStarted(String key) {
        return params.get(key + "start") != null;
    }

    public synchronized void putParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized String getParam(String key) {
        Object o = params.get(key);
        // Start timestamps are stored as Long rather than String, so reading them through this
        // method yields the empty string.
        return o instanceof String ? (String) o : "";
    }

    public synchronized void clear() {
        params.clear();
    }

    @Override
    public String toString() {
        return "ApmParamsBuilder{" +
                "params=" + params +
                '}';
    }

}
