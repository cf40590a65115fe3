package com.zaltatro.fanxing.core.common.image;

import android.text.TextUtils;

/**
 * Gives the address of an image in a wanted size. The image server's addresses carry the size as
 * a "{size}" part (e.g. ".../{size}/a.jpg"); build puts the size ("200x200") in its place. An
 * address without that part, or an empty size, comes back unchanged.
 */
public class ImageUrlBuilder {

    static final String SIZE_PLACEHOLDER = "{size}";

    public static String build(String url, String size) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(size) || !url.contains(SIZE_PLACEHOLDER)) {
            return url;
        }
        return url.replace(SIZE_PLACEHOLDER, size);
    }
}
