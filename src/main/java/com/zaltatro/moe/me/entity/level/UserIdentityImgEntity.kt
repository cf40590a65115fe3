/*
 * Gson-mapped identity image entry: a list of image strings plus a type string.
 */
package com.zaltatro.moe.me.entity.level

import com.google.gson.annotations.SerializedName

data class UserIdentityImgEntity(
        @SerializedName("imgs")
        val imgs : List<String>,
        @SerializedName("type")
        val type: String
)
