/*
 * Gson-mapped holder for the list of level medal images and the map of identity images keyed by
 * string.
 */
package com.zaltatro.moe.me.entity.level

import com.google.gson.annotations.SerializedName

data class LevelImgEntity(
        @SerializedName("user_level_imgs")
        val userLevelImgList: List<UserLevelImgEntity>,
        @SerializedName("user_identity_imgs")
        val userIdentityImgMap: Map<String, UserIdentityImgEntity>
)
