/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into short Chinese relative labels and checks which calendar
 * day they fall on, measured against a supplied current time. A lazily created shared instance
 * holds preset SimpleDateFormat objects in the China locale. getRelativeTime chooses a label using
 * isToday, isYesterday and getElapsedMillis, then falls back to formatTime, which uses formatDate
 * to pick month-day or full-date output by comparing calendar years. Parse errors are caught and
 * printed, so callers get false, Long.MAX_VALUE or an empty string instead of an exception.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    private static TimeFormatter instance;

    SimpleDateFormat dateTimeFormat = null;
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat shortDateFormat = null;
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat monthDayFormat = null;

    public TimeFormatter() {
        initFormats();
    }

    public static TimeFormatter getInstance() {
        if (instance == null)
            instance = new TimeFormatter();
        return instance;
    }

    private void initFormats() {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        monthDayFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        shortDateFormat = new SimpleDateFormat("yy/M/dd", Locale.CHINA);
    }

    public String getRelativeTime(String time) {
        return getRelativeTime(time, System.currentTimeMillis());
    }

    /**
     * 获取相对现在时间的描述
     *
     */
    public String getRelativeTime(String time, long currentMillis) {
        // If now is 14:30, a time of 14:29:30 gives "刚刚" and 14:00 gives "30分钟前". Exactly one hour
        // still counts as minutes, and a longer gap gives "HH:mm". A time later today gets
        // Long.MAX_VALUE from getElapsedMillis, matches no branch, and reaches the final return.
        if (isToday(time, dateTimeFormat, currentMillis)) {
            long millis = getElapsedMillis(time, dateTimeFormat, currentMillis);
            if (millis <= DateUtils.MINUTE_IN_MILLIS) {
                return "刚刚";
            } else if (millis <= DateUtils.HOUR_IN_MILLIS) {
                return millis / DateUtils.MINUTE_IN_MILLIS + "分钟前";
            } else if (millis <= DateUtils.DAY_IN_MILLIS) {
                return formatTime(timeFormat, time, "yyyy-MM-dd HH:mm:ss", currentMillis);
            }
        } else if (isYesterday(time, dateTimeFormat, currentMillis)) {
            // Yields, for example, "昨天 09:15". isYesterday has already required the same year, so
            // formatDate uses timeFormat.
            return "昨天" + " " + formatTime(timeFormat, time, "yyyy-MM-dd HH:mm:ss", currentMillis);
        }
        // Everything else uses "MM-dd HH:mm" within the current calendar year and "yyyy-MM-dd"
        // otherwise. An unparseable string gives "".
        return formatTime(null, time, "yyyy-MM-dd HH:mm:ss", currentMillis);
    }

    /**
     * 是否为这一天
     */
    public boolean isToday(String time, SimpleDateFormat format, long targetMillis) {
        try {
            // Formatting with the date-only pattern and parsing back drops the clock time, giving
            // today's midnight. The match range is midnight inclusive up to the next 24 hours,
            // exclusive.
            long nowDayMillis = dateFormat.parse(dateFormat.format(targetMillis)).getTime();
            long timeMillis = format.parse(time).getTime();
            if (timeMillis - nowDayMillis < DateUtils.DAY_IN_MILLIS && timeMillis >= nowDayMillis) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否为昨天
     */
    public boolean isYesterday(String time, SimpleDateFormat format, long targetMillis) {
        try {
            Date nowDay = dateFormat.parse(dateFormat.format(targetMillis));
            int nowYear = nowDay.getYear();
            long nowDayMillis = nowDay.getTime();
            // Yesterday is the 24 hours before today's midnight.
            long yesterdayMillis = nowDay.getTime() - DateUtils.DAY_IN_MILLIS;

            long timeMillis = format.parse(time).getTime();
            int timeYear = dateFormat.parse(dateFormat.format(timeMillis)).getYear();
            // Times in another calendar year are never yesterday, even just across the new year.
            // Such times fall through to date formatting.
            if (nowYear != timeYear) {
                return false;
            }
            if (timeMillis < nowDayMillis && timeMillis >= yesterdayMillis) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取指定时间距现在的毫秒数
     */
    public long getElapsedMillis(String time, SimpleDateFormat format, long currentMillis) {
        if (format != null && !TextUtils.isEmpty(time)) {
            try {
                long timeMillis = format.parse(time).getTime();
                if (currentMillis >= timeMillis)
                    return currentMillis - timeMillis;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned for a null format, an empty string, a parse failure or a future time. It
        // exceeds every threshold in getRelativeTime.
        return Long.MAX_VALUE;
    }

    /**
     * @param time          时间字符串
     * @param sourceFormat  时间字符串的格式
     */
    public String formatTime(SimpleDateFormat defaultFormat, String time, String sourceFormat, long currentMillis) {
        if (TextUtils.isEmpty(sourceFormat))
            return "";
        String dateString = "";
        try {
            // A new formatter is built from sourceFormat on every call.
            SimpleDateFormat format = new SimpleDateFormat(sourceFormat, Locale.CHINA);
            long timeMillis = format.parse(time).getTime();
            // now is truncated to the precision of the source pattern, and formatDate reads only
            // its year.
            Date now = format.parse(format.format(currentMillis));
            dateString = formatDate(defaultFormat, timeMillis, now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Compares the calendar years of the time and of now in the default time zone. In the same
     * year the result uses the given format, or monthDayFormat when it is null. A time from any
     * other year uses dateFormat.
     */
    private String formatDate(SimpleDateFormat format, long timeMillis, Date now) {
        String dateString = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeMillis);
            int sourceYear = cal.get(Calendar.YEAR);

            cal.setTime(now);
            int nowYear = cal.get(Calendar.YEAR);
            int offsetYear = nowYear - sourceYear;
            if (offsetYear == 0) {
                dateString = format != null ? format.format(timeMillis) : monthDayFormat.format(timeMillis);
            } else {
                dateString = dateFormat.format(timeMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
