/*
 * Gson-mapped image set for one level; the three image fields may be null, and level is the lookup
 * key.
 */
package com.zaltatro.moe.me.entity.level

import com.google.gson.annotations.SerializedName

data class UserLevelImgEntity(
        @SerializedName("big_medal_img")
        val bigMedalImg: String?,
        @SerializedName("small_medal_img")
        val smallMedalImg: String?,
        @SerializedName("hanging_imgs")
        val hangingImg: String?,
        @SerializedName("level")
        val level: Int
)
