/*
 * Formats numbers for display: scaled decimal division, compact counts in 万 and 亿 units,
 * trailing-zero trimming, seconds remainders, float formatting and parsing that falls back to a
 * default. formatCount relies on trimTrailingZeros to drop the zeros that its fixed-decimal
 * formats add.
 */
package com.zaltatro.moe.base.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {
    /**
     * Locale.US symbols keep '.' as the separator that trimTrailingZeros looks for; the patterns
     * have no required integer digit, so 0.5 formats as ".50".
     */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
    public static DecimalFormat oneDecimalFormat = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));

    public static double divideScaled(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString gives the short decimal form (0.1 stays "0.1"), so the division rounds
        // that text rather than the binary value; v2 of 0 makes divide throw ArithmeticException.
        // E.g. (10, 3, 2) gives 3.33.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formatCount(long number, int type) {
        DecimalFormat decimalFormat = type == 1 ? oneDecimalFormat : twoDecimalFormat;
        // E.g. 15000 with type 2 gives 1.5, formatted as "1.50" and trimmed to "1.5万"; 20000
        // becomes "2万". Values above 999900000000 are capped as "9999亿+", and any type other than
        // 1 uses two decimals.
        if (number < 10000) {
            return String.valueOf(number);
        } else if (number < 99999999) {
            return trimTrailingZeros(decimalFormat.format(number / 10000f)) + "万";
        } else if (number > 999900000000L) {
            return "9999亿+";
        } else {
            return trimTrailingZeros(decimalFormat.format(number / 100000000f)) + "亿";
        }
    }

    public static String formatCountDefault(long number) {
        return formatCount(number, 2);
    }

    /**
     * a string trim ending zeros.
     *
     * @param s string ends with digit zero(s).
     * @return string ends without zeros.
     */
    public static String trimTrailingZeros(String s) {
        // The dot must come after the first character, so integers such as "100" keep their zeros
        // and ".50" stays as it is.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static String formatSeconds(long duration) {
        long stime;
        // Returns the seconds left after whole hours and minutes: 3725 gives "5", while 120 and
        // 7200 give "0".
        if (duration % 3600 != 0) {
            if (duration > 3600) {
                long rest = duration % 3600;
                if (rest >= 60) {
                    rest = rest % 60;
                    if (rest == 0) {
                        rest = 0;
                    }
                }
                stime = rest;
            } else {
                long sec = duration % 60;
                if (sec == 0) {
                    sec = 0;
                }

                stime = sec;
            }
        } else {
            stime = 00;
        }

        return stime + "";
    }

    public static String formatFloat(float number) {
        int i = (int) number;
        // Whole values print without decimals (3.0 gives "3"); others get two decimals in the
        // default locale, so the separator may be a comma.
        if (number == i) {
            return String.valueOf(i);
        }
        return String.format(Locale.getDefault(), "%.2f", number);
    }

    public static String formatFloatPrecision(float number, int type) {
        int i = (int) number;
        if (number == i) {
            return String.valueOf(i);
        }
        // type is the number of decimals, e.g. 2 builds "%.2f".
        String formatt = "%." + type + "f";
        return String.format(Locale.getDefault(), formatt, number);
    }

    public static String formatCountOrDefault(long num, String def) {
        // Zero and negative counts show def instead of a number.
        if (num <= 0) return def;
        return formatCountDefault(num);
    }

    public static double parseDoubleOrDefault(String num, double def) {
        if (TextUtils.isEmpty(num))
            return def;
        try {
            // def is overwritten only when parsing succeeds, so "abc", or "1.5" for
            // parseIntOrDefault, returns def.
            def = Double.parseDouble(num);
        } catch (NumberFormatException e) {

        }
        return def;
    }

    public static int parseIntOrDefault(String num, int def) {
        if (TextUtils.isEmpty(num))
            return def;
        try {
            def = Integer.parseInt(num);
        } catch (NumberFormatException e) {

        }
        return def;
    }


}
