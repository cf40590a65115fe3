/*
 * Turns a millisecond duration into a clock-style string such as 1:05:09 or 05:09, falling back to
 * 00:00 for values outside the accepted range.
 */
package com.zaltatro.moe.utils;

import java.util.Formatter;
import java.util.Locale;

public class DurationFormatter {
    public static String formatDuration(long duration) {
        final int secondsToMsec = 1000;
        final int minToSec = 60;
        final int hourToSec = 60;

        // Only durations above zero and under 86400000 ms (24 hours) are formatted; zero,
        // negatives and anything a day or longer give 00:00.
        if (duration > 0 && duration < 86400000) {
            // Example: 3909000 ms is 3909 s, so secs is 9, mins is 65 % 60 = 5, and hours is 1,
            // giving 1:05:09.
            int secs = (int) (duration / secondsToMsec % minToSec);
            int mins = (int) (duration / (secondsToMsec * minToSec) % hourToSec);
            int hours = (int) (duration / (secondsToMsec * minToSec * hourToSec));

            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

            // Hours appear only when nonzero and are not zero-padded, while minutes and seconds
            // are always two digits.
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, mins, secs).toString();
            }

            return formatter.format("%02d:%02d", mins, secs).toString();
        }
        return "00:00";
    }
}
