package com.zaltatro.shortvideo.common.utils;

import android.text.TextUtils;

/**
 * Turns the relative image paths the servers send into full URLs, against the picture base URL
 * that the app config supplies.
 */
public final class ImageUrlUtils {

    private static volatile String baseUrl = "";

    private ImageUrlUtils() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    /**
     * Full URLs (any scheme) and empty text come back unchanged; a relative path gets the base URL
     * in front, with exactly one slash between them.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://") || TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        boolean baseSlash = baseUrl.endsWith("/");
        boolean pathSlash = url.startsWith("/");
        if (baseSlash && pathSlash) {
            return baseUrl + url.substring(1);
        }
        return baseSlash || pathSlash ? baseUrl + url : baseUrl + "/" + url;
    }
}
