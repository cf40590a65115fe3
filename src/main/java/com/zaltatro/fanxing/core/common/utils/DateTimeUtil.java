/*
 * Converts epoch-millisecond timestamps to display strings, and parses one fixed date-time pattern
 * back to millis, using the device's default locale and time zone. The fixed-pattern helpers
 * (date, month-day, hour-minute) are reused by formatRecentTime and formatFeedTime. Those two pick
 * a granularity first by elapsed time since System.currentTimeMillis() and then by calendar
 * fields. Other helpers turn a millisecond or second difference into an "ago" label, or a duration
 * into a clock-style string. The two shared formatters are built once when the class loads; every
 * other method builds a new SimpleDateFormat on each call.
 */
package com.zaltatro.fanxing.core.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    /**
     * Shared by formatMonthDay; "M-d" has no zero padding, so March 5 renders as "3-5".
     */
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("M-d", Locale.getDefault());
    /**
     * Shared by formatHourMinute and so by formatRecentTime; 24-hour clock with zero padding, e.g.
     * 9:05 am renders as "09:05".
     */
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * A new formatter is built from the caller's pattern on each call. The constructor sits
     * outside the try, so a bad pattern throws to the caller, and only an exception from format
     * becomes null.
     */
    public static String formatWithPattern(String strFormat, long timeInMill) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat, Locale
                .getDefault());
        Date date = new Date(timeInMill);
        try {
            return dateFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Follows the default time zone, so the same instant can give different dates on devices in
     * different zones.
     */
    public static String formatDate(long timeInMill) {
        return formatWithPattern("yyyy-MM-dd", timeInMill);
    }

    public static String formatMonthDay(long timeInMill) {
        Date date = new Date(timeInMill);
        try {
            return monthDayFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String formatHourMinute(long timeInMill) {
        Date date = new Date(timeInMill);
        try {
            return hourMinuteFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads text such as "2020-01-01 00:00:00" in the default time zone. Text that does not match
     * returns 0, the same value formatRelativeTime reports as "未知".
     */
    public static long parseDateTime(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = dateFormat.parse(dateTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.getTimeInMillis();
        } catch (ParseException ex) {
        }
        return 0;
    }

    /**
     * A null date yields an empty string; formatFeedTime uses this method for its same-day "HH:mm"
     * case.
     */
    public static String formatDateWith(Date date, String formatter) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(formatter, Locale.getDefault());
        return format.format(date);
    }

    /**
     * 格式化显示与当前时间的相对时间差（分钟/小时/天/月/年）
     */
    public static String formatRelativeTime(long timeMillis) {
        // 0 is taken to mean no timestamp, so the result is "未知" rather than a count of years.
        if (timeMillis == 0) {
            return "未知";
        }
        long now = System.currentTimeMillis();
        long diff = now - timeMillis;
        // Buckets use fixed units: minutes under an hour ("刚刚" under one minute), then hours under
        // a day, days under 30 days, 30-day months under 360 days, and 360-day years after that.
        // E.g. a diff of 45 days gives 45/30 = 1, so "1个月前". A future time makes diff negative, so
        // minute is at most 0 and the result is "刚刚".
        if (diff < 3600 * 1000) {
            int minute = (int) (diff / (60 * 1000));
            if (minute < 1) {
                return "刚刚";
            } else {
                return minute + "分钟前";
            }
        } else if (diff < 24 * 3600 * 1000) {
            int hour = (int) (diff / (3600 * 1000));
            return hour + "小时前";
        } else if (diff < 30L * 24 * 3600 * 1000) {
            int day = (int) (diff / (24 * 3600 * 1000));
            return day + "天前";
        } else if (diff < 360L * 24 * 3600 * 1000) {
            int mon = (int) (diff / (30L * 24 * 3600 * 1000));
            return mon + "个月前";
        } else {
            int mon = (int) (diff / (360L * 24 * 3600 * 1000));
            return mon + "年前";
        }
    }

    /**
     * Same buckets as formatRelativeTime, but the input is an elapsed number of seconds and the
     * arithmetic stays in long, so no cast truncates.
     */
    public static String formatRelativeSeconds(long seconds) {
        if (seconds < 0) {
            return "未知";
        }
        if (seconds < 60) {
            return seconds + "秒前";
        }
        if (seconds < 3600) {
            return (seconds/60) + "分钟前";
        }
        if (seconds < 24*3600) {
            return (seconds/3600) + "小时前";
        }
        // 30*24*3600 = 2,592,000 fits in int, so this bound needs no long suffix.
        if (seconds < 30*24*3600) {
            return (seconds/(24*3600)) + "天前";
        }
        // A 360-day year, as in formatRelativeTime, both ends the month range and divides for years.
        // Month counts therefore run up to 11, and 1,000,000,000 s gives "32年前". Negative input
        // returns "未知", and 0 returns "0秒前".
        if (seconds < 360L * 24 * 3600) {
            long mon = seconds / (30L * 24 * 3600);
            return mon + "个月前";
        } else {
            long year = seconds / (360L * 24 * 3600);
            return year + "年前";
        }
    }

    /**
     * Renders mm:ss, or hh:mm:ss when the duration reaches an hour or forceHours is set. Each
     * field is padded to two digits, and hours can grow past two. E.g. 3,725,000 ms gives 3725 s,
     * then hour 1, min 2, secs 5, so "01:02:05"; 65,000 ms without forceHours gives "01:05".
     * Negative input clamps to "00:00".
     */
    public static String formatDuration(long durationMillis, boolean forceHours) {
        // Integer division truncates to whole seconds, so 1,999 ms counts as 1 s.
        int sec = (int) (durationMillis / 1000);
        if (sec < 0) {
            sec = 0;
        }
        int hour = sec / (3600);
        sec -= hour * 60 * 60;
        int min = sec / 60;
        int secs = sec - min * 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0 || forceHours) {
            if (hour >= 10) {
                builder.append(hour);
            } else {
                builder.append("0" + hour);
            }
            builder.append(":");
        }
        if (min >= 10) {
            builder.append(min);
        } else {
            builder.append("0" + min);
        }
        builder.append(":");
        if (secs >= 10) {
            builder.append(secs);
        } else {
            builder.append("0" + secs);
        }
        return builder.toString();
    }


    /**
     * Same arithmetic as formatDuration, but "分" separates minutes from seconds while hours still
     * end in ":". E.g. 65,000 ms gives "01分05", and 3,725,000 ms gives "01:02分05".
     */
    public static String formatDurationChinese(long durationMillis, boolean forceHours) {
        int sec = (int) (durationMillis / 1000);
        if (sec < 0) {
            sec = 0;
        }
        int hour = sec / (3600);
        sec -= hour * 60 * 60;
        int min = sec / 60;
        int secs = sec - min * 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0 || forceHours) {
            if (hour >= 10) {
                builder.append(hour);
            } else {
                builder.append("0" + hour);
            }
            builder.append(":");
        }
        if (min >= 10) {
            builder.append(min);
        } else {
            builder.append("0" + min);
        }
        builder.append("分");
        if (secs >= 10) {
            builder.append(secs);
        } else {
            builder.append("0" + secs);
        }
        return builder.toString();
    }

    /**
     * 将时间格式化展示：一小时内显示xx分钟，当天显示HH:mm，当年显示月-日，否则显示完整日期
     */
    public static String formatRecentTime(long timeMillis) {
        long now = System.currentTimeMillis();
        long diff = now - timeMillis;
        // A time that is now or in the future gives "刚刚". Under an hour the minute count is
        // floored with a minimum of 1, so 30 s gives "1分钟" and 59 min 59 s gives "59分钟".
        if (diff <= 0) {
            return "刚刚";
        }
        if (diff < 3600 * 1000) {
            int minute = (int) (diff / (60 * 1000));
            if (minute < 1) {
                return "1分钟";
            } else {
                return minute + "分钟";
            }
        }
        // Past the hour the choice goes by calendar fields, not elapsed time. Same year, month and
        // day gives HH:mm; same year otherwise gives M-d; any other year gives yyyy-MM-dd. So
        // something two hours old from before midnight shows as a month-day.
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(now);
        Calendar calInput = Calendar.getInstance();
        calInput.setTimeInMillis(timeMillis);
        if (calNow.get(Calendar.YEAR) == calInput.get(Calendar.YEAR)) {
            if (calNow.get(Calendar.MONTH) == calInput.get(Calendar.MONTH)
                    && calNow.get(Calendar.DAY_OF_MONTH) == calInput.get(Calendar.DAY_OF_MONTH)) {
                return formatHourMinute(timeMillis);
            } else {
                return formatMonthDay(timeMillis);
            }
        } else {
            return formatDate(timeMillis);
        }
    }

    /**
     * 将时间格式化展示：一分钟内显示刚刚，一小时内显示xx分钟前；当天显示HH:mm，当年显示MM月dd日，否则显示yyyy年MM月dd日
     */
    public static String formatFeedTime(long timeMillis) {
        long now = System.currentTimeMillis();
        long diff = now - timeMillis;
        // Unlike formatRecentTime, anything under one minute, including future times, is "刚刚", and
        // minute counts carry "前", e.g. a 5-minute diff gives "5分钟前".
        if (diff < 60000) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000) {
            int minute = (int) (diff / (1000 * 60));
            return minute + "分钟前";
        }

        // One Calendar is reused: the fields for now must be read before setTime moves it to the
        // input instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH);
        int thisDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(new Date(timeMillis));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year == thisYear) {
            if (month == thisMonth && day == thisDay) {
                return DateTimeUtil.formatDateWith(new Date(timeMillis), "HH:mm");
            } else {
                // Month and day are zero-padded here, unlike the shared "M-d" formatter, e.g.
                // "03月05日".
                return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(timeMillis));
            }
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(timeMillis));
    }
}
