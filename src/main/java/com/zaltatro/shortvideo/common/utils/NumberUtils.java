package com.zaltatro.shortvideo.common.utils;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Text and number formatting for the short video pages. Counts with 万/亿 are in
 * com.zaltatro.fanxing.shortvideo.utils.NumberUtils.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** The text, or "" for null. */
    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    /** The value with the given number of decimals, e.g. (1.25f, 1) gives "1.3". */
    public static String formatDecimal(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    public static float parseFloat(String text, float def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A file size with one decimal in B, K, M or G, e.g. 1572864 gives "1.5M". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return formatDecimal(size, 1) + units[unit];
    }

    /** The string resource formatted with the arguments. */
    public static String getString(int resId, Object[] args) {
        return AppContext.getContext().getString(resId, args);
    }

    private static double charWidth(char c) {
        if (Character.isWhitespace(c)) {
            return 0;
        }
        return c < 0x80 ? 0.5 : 1;
    }

    /** Display width of the text: a CJK or other wide character counts 1, ASCII 0.5, blanks 0. */
    public static double getWidth(String text) {
        double width = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                width += charWidth(text.charAt(i));
            }
        }
        return width;
    }

    /** The longest part of the text from start whose width (see getWidth) is at most end - start. */
    public static String subString(String text, int start, int end) {
        double max = end - start;
        double width = 0;
        int i = start;
        while (i < text.length() && width + charWidth(text.charAt(i)) <= max) {
            width += charWidth(text.charAt(i));
            i++;
        }
        return text.substring(start, i);
    }

    /**
     * Cuts the text to at most maxBytes bytes in the given charset without splitting a character,
     * trimming blanks first if trim is set.
     */
    public static String truncateByBytes(String text, String charset, int maxBytes, boolean trim)
            throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        String result = trim ? text.trim() : text;
        if (result.getBytes(charset).length <= maxBytes) {
            return result;
        }
        int bytes = 0;
        int i = 0;
        while (i < result.length()) {
            int next = result.offsetByCodePoints(i, 1);
            int size = result.substring(i, next).getBytes(charset).length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            i = next;
        }
        result = result.substring(0, i);
        return trim ? result.trim() : result;
    }
}
