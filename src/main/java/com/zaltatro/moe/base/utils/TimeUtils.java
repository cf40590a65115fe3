/*
 * Formats millisecond durations as clock strings, and timestamps in seconds as dates, in the
 * default locale and time zone.
 */
package com.zaltatro.moe.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    public static String formatDuration(long duration) {
        // Zero, negative and whole-day-or-longer durations all show "00:00".
        if (duration <= 0 || duration >= (24 * 3600 * 1000)) {
            return "00:00";
        }

        long Duration = duration / 1000;
        int second = (int) (Duration % 60);
        int minute = (int) ((Duration / 60) % 60);
        int hour = (int) (Duration / 3600);

        StringBuilder sb = new StringBuilder();
        Formatter fm = new Formatter(sb, Locale.getDefault());
        // Hours appear only when nonzero: 3,725,000 ms is 3725 s, shown as 1:02:05, while 65,000
        // ms gives 01:05.
        if (hour > 0)
            return fm.format("%d:%02d:%02d", hour, minute, second).toString();
        else
            return fm.format("%02d:%02d", minute, second).toString();
    }

    public static String getCurrentDateCompact() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
    }

    public static String formatDate(long timestamp) {
        // The timestamp is in seconds and is multiplied by 1000 for Date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timestamp * 1000));
    }

    public static String formatMonthDay(long timestamp) {
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(timestamp * 1000));
    }

}
