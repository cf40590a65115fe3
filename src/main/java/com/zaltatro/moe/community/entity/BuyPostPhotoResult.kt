/*
 * Pairs a purchase response parsed from JSON with the request ids stored later through setRequest,
 * so callers can find the first bought image.
 */
package com.zaltatro.moe.community.entity

import com.google.gson.annotations.SerializedName

class BuyPostPhotoResult(
    @field:SerializedName("macar")
    val macaron: Float,

    @field:SerializedName("post")
    val post: Post?
) {
    var postId: String? = null
        private set

    var imageIds: Collection<String>? = null
        private set

    fun setRequest(postId: String?, imageIds: Collection<String>?) {
        this.postId = postId
        this.imageIds = imageIds
    }

    /**
     * Returns the position of the first requested image id among the post's unlocked images: 0
     * without a post or unlocked list, and -1 when no image matches.
     */
    fun getFirstImageIndex(): Int {
        val first = imageIds?.first()

        // Without a post or its unlocked images the first position is assumed
        val images = post?.unlockedImages ?: return 0

        images.forEachIndexed { index, image ->
            if (image.id == first) {
                return index
            }
        }

        return -1
    }
}
