package com.zaltatro.fanxing.core.common.tracker;

import android.app.Activity;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

import java.util.WeakHashMap;

/**
 * Page statistics: onResume marks when a page came to the front, onPause reports how many
 * seconds it stayed there, under the event "page_duration" with the page's class name.
 */
public class PageTracker {
    private static final WeakHashMap<Activity, Long> sResumed = new WeakHashMap<>();

    public static synchronized void onResume(Activity activity) {
        sResumed.put(activity, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Activity activity) {
        Long start = sResumed.remove(activity);
        if (start == null) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
        StatisticsReporter.onEvent("page_duration", activity.getClass().getSimpleName(), String.valueOf(seconds));
    }
}
