/*
 * Cuts the "?suffix=" tail off URLs that contain the MOE_IMG_URL_SUFFIX marker, returns other URLs
 * unchanged, and turns null into an empty string.
 */
package com.zaltatro.moe.community.utils

import com.zaltatro.framework.component.debug.KGLog

object ImageUrlUtil {

    fun stripImageSuffix(url: String?): String {
        try {
            if (url?.contains("MOE_IMG_URL_SUFFIX") == true) {
                val indexOf = url.indexOf("?suffix=")
                // No match (-1) or a match at index 0 keeps the whole URL.
                // "u.jpg?suffix=MOE_IMG_URL_SUFFIX" has index 5 and returns "u.jpg".
                if (indexOf <= 0) {
                    return url
                } else {
                    return url.substring(0, indexOf)
                }
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }

        return url ?: ""
    }

}
