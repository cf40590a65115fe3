/*
 * Parses numeric strings with a fallback value, picks random ints in a range, and formats counts
 * and numbers for display, using 万 for ten thousands and 亿 for hundred millions.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.text.DecimalFormat;
import java.util.Random;

public class NumberUtils {
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    /**
     * 序列化数字，如果遇到异常则返回0
     *
     * @param num 要转换的数字
     */
    public static int parseIntOrZero(String num) {
        return parseIntOrDefault(num, 0);
    }

    public static int parseIntOrDefault(String num, int def) {
        int n = def;
        try {
            // "12" gives 12. "3.7" fails as an int but parses as a double and truncates to 3. null
            // or "abc" fails both parses and returns def. Doubles outside int range clamp to the
            // int limits.
            n = Integer.parseInt(num);
        } catch (Exception e) {
            try {
                n = (int) Double.parseDouble(num);
            } catch (Exception ex) {
            }
        }
        return n;
    }

    /**
     * 取 a、b 之间的随机数(含较小值，不含较大值)
     */
    public static int randomBetween(int a, int b) {
        // a and b must differ, because nextInt(0) throws IllegalArgumentException. For example,
        // (5, 2) gives 2 plus 0 to 2, so 2, 3 or 4.
        int range = Math.abs(b - a);
        int min = a > b ? b : a;
        return min + new Random().nextInt(range);
    }

    /**
     * 格式化数量，达到10000显示万，达到1亿显示亿
     *
     * @param count 数量
     */
    public static String formatCount(int count) {
        if (count < 10000)
            return String.valueOf(count);
        if (count < 100000000)
            return (Math.round(count / 1000.0) / 10.0 + "万").replace(".0", "");
        // 123456789 gives round(12.35), which is 12, then 1.2, so "1.2亿".
        return (Math.round(count / 1E7) / 10.0 + "亿").replace(".0", "");
    }


    public static String formatCountWan(int count) {
        StringBuilder sbCount = new StringBuilder();
        if (count < 10000) {
            return sbCount.append(count).toString();
        }
        if (count < 100000) {
            // 12345 gives round(12.345)/10.0, which is "1.2万". 10000 keeps "1.0万", since this
            // branch does not remove ".0".
            return sbCount.append(Math.round(count / 1000.0) / 10.0).append("万").toString();
        }
        // 150000 gives round(15.0), which is 15, so "15万". Above 100000 the result is whole 万
        // only.
        return sbCount.append(Math.round(count / 10000.0)).append("万").toString().replace(".0", "");
    }

    /**
     * 不足2位结果数字前面补0
     */
    public static String padTwoDigits(int number) {
        String end = String.valueOf(number);
        // 5 gives "05". 0, negatives and 10 or more are returned unpadded.
        return number > 0 && number < 10 ? "0" + end : end;
    }
}
