package com.zaltatro.shortvideo.common.utils;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Cuts text to the longest run of whole characters whose bytes in charsetName fit in
     * maxBytes; with ellipsis, "..." follows a text that was cut. Text that fits is returned as is.
     */
    public static String truncate(String text, String charsetName, int maxBytes, boolean ellipsis)
            throws UnsupportedEncodingException {
        if (text == null || text.getBytes(charsetName).length <= maxBytes) {
            return text;
        }
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            int size = text.substring(end, next).getBytes(charsetName).length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end = next;
        }
        String cut = text.substring(0, end);
        return ellipsis ? cut + "..." : cut;
    }
}
