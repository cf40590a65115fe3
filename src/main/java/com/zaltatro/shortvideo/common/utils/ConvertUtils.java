package com.zaltatro.shortvideo.common.utils;

/**
 * Conversions of text values.
 */
public class ConvertUtils {

    /** The number in text, or defaultValue when text is not one. */
    public static long toLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
