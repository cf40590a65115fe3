/*
 * Decides whether an image selection exceeds a limit: five or more paths, or any long image. An
 * image is long when its second bound from ImageUtils.getImageBounds exceeds the first, is at
 * least 2048 and is at least 1.3 times the first; bounds (1080, 2400) give 2.22 and qualify,
 * (1600, 2048) give 1.28 and do not.
 */
package com.zaltatro.moe.activity.choiceimage.util

import com.zaltatro.moe.base.utils.ImageUtils

object LongImageChecker {

    /**
     * 五张及以上或含有长图时返回 true
     */

    fun isOverLimit(paths: ArrayList<String>?): Boolean {
        paths?.let {
            // The count is checked first, so five paths return without reading any bounds.
            if (paths.size >= 5) {
                return true
            }

            it.forEach { path ->
                val bounds = ImageUtils.getImageBounds(path)
                if (bounds[1] > bounds[0] && bounds[1] >= 2048 && bounds[1] * 1.0f / bounds[0] >= 1.3) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Same test without the count rule; a null or empty list returns false.
     */
    fun hasLongImage(paths: ArrayList<String>?): Boolean {
        paths?.let {
            it.forEach { path ->
                val bounds = ImageUtils.getImageBounds(path)
                if (bounds[1] > bounds[0] && bounds[1] >= 2048 && bounds[1] * 1.0f / bounds[0] >= 1.3) {
                    return true
                }
            }
        }

        return false
    }

}
