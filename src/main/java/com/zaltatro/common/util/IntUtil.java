/*
 * Parses a decimal int and returns defaultValue for null, malformed or out-of-range text such as
 * "2147483648".
 */
package com.zaltatro.common.util;

public class IntUtil {
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
