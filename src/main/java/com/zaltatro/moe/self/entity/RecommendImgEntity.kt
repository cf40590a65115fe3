/*
 * Gson model of one recommended image, with its URL, post id and size string.
 */
package com.zaltatro.moe.self.entity

import com.google.gson.annotations.SerializedName

data class RecommendImgEntity(@SerializedName("img_url") val imgUrl: String?,
                              @SerializedName("post_id") val postId: Int,
                              @SerializedName("size") val size: String?)
