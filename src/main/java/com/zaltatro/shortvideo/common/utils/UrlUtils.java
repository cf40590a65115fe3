package com.zaltatro.shortvideo.common.utils;

import android.text.TextUtils;

/**
 * Turns the image addresses of the app into uri strings.
 */
public class UrlUtils {

    /** A local path becomes a file uri; an address with a scheme stays; null becomes "". */
    public static String toUriString(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
