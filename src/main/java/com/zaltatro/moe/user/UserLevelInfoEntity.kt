/*
 * Describes a user's level as decoded by Gson, where each SerializedName gives the JSON key, and
 * it is Serializable so it can be put in a Bundle.
 */
package com.zaltatro.moe.user

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

/**
 * The String fields are nullable because a missing JSON key can leave them null.
 */
data class UserLevelInfoEntity(
        @SerializedName("big_level")
        val bigLevel: Int,
        @SerializedName("level_name")
        val levelName: String?,
        @SerializedName("level_title")
        val levelTitle: String?,
        @SerializedName("process")
        val process: Int,
        @SerializedName("score_need")
        val scoreNeed: Int,
        @SerializedName("sub_level")
        val subLevel: String?
) : BaseEntity, java.io.Serializable
