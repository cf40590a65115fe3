package com.zaltatro.framework.component.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time spans as the lists show them.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long before end the time start was, both in milliseconds: under a minute "刚刚", then
     * whole minutes, hours or days ("5分钟前", "3小时前", "2天前"), and from 30 days on the date of
     * start (yyyy-MM-dd).
     */
    public static String twoDateDistance(Context context, long start, long end) {
        long diff = end - start;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(start));
    }

    public static long convertMilliToSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String convertSecondsToTime(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
