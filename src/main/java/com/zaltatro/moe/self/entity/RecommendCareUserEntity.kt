/*
 * Gson model of a recommended user, where JSON keys such as avatar, nickname and rec_txt map to
 * renamed properties.
 */
package com.zaltatro.moe.self.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.user.IdentityEntity

/**
 * isCare has no SerializedName, so Gson matches it by its own name. As a var it can be changed in
 * place.
 */
data class RecommendCareUserEntity(@SerializedName("user_id") val id: String?,
                                   @SerializedName("avatar") val headImg: String?,
                                   @SerializedName("images") val images: List<RecommendImgEntity>?,
                                   @SerializedName("nickname") val name: String?,
                                   @SerializedName("identity") val identityEntity: IdentityEntity?,
                                   @SerializedName("rec_txt") val desc: String?,
                                   var isCare:Int)
