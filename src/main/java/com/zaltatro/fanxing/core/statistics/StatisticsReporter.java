package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.apmlib.bi.BiEvent;
import com.zaltatro.apmlib.bi.BiReporter;
import com.zaltatro.apmlib.bi.BiTask;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the app's user events to the BI statistics: the event id with up to two values and an
 * extra string (usually made by StatisticsParams).
 */
public class StatisticsReporter {

    public static void onEvent(String eventId) {
        onEvent(eventId, null, null, null);
    }

    public static void onEvent(String eventId, String p1) {
        onEvent(eventId, p1, null, null);
    }

    public static void onEvent(String eventId, String p1, String p2) {
        onEvent(eventId, p1, p2, null);
    }

    public static void onEvent(String eventId, String p1, String p2, String extra) {
        if (eventId == null || eventId.length() == 0) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        if (p1 != null) {
            params.put("p1", p1);
        }
        if (p2 != null) {
            params.put("p2", p2);
        }
        if (extra != null) {
            params.put("extra", extra);
        }
        BiTask task = new BiTask(new BiEvent(eventId, "event"));
        task.addParams(params);
        BiReporter.getInstance().report(task);
    }
}
