package com.zaltatro.shortvideo.common.utils;

/**
 * Reading version texts.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** The leading whole number of a version text ("3", "3.2" give 3); 0 when there is none. */
    public static int toInt(String version) {
        if (version == null) {
            return 0;
        }
        String text = version.trim();
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
