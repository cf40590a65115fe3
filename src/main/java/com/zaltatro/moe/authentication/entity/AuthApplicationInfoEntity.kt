/*
 * Holds one user's authentication application as parsed by Gson: who applied, the submitted
 * personal and platform fields, the review status and rejection reason, and the photos. Photos are
 * kept as a single pics string with "|" between URLs. AuthenticationPresenter splits that string
 * to refill its photo slots.
 */
package com.zaltatro.moe.authentication.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.me.entity.BindInfoEntity

class AuthApplicationInfoEntity(
    @SerializedName("apply_id") val applyId : Int,
    @SerializedName("user_id") val userId : Int,
    @SerializedName("real_name") val realName : String?,
    @SerializedName("post_url") val postLink : String?,
    @SerializedName("rejected_reason") val rejectedReason : String?,
    @SerializedName("post_platform") val platform : String?,
    @SerializedName("platform_nickname") val platformNickname : String?,
    @SerializedName("province") val province : String?,
    @SerializedName("city") val city : String?,
    @SerializedName("status") val status : Int,
    @SerializedName("gender") val gender : Int,
    @SerializedName("bind_info") val bindInfo : BindInfoEntity.BindInfoBean?,
    @SerializedName(value = "pics") val pics : String = "") : BaseEntity {

    /**
     * An applyId of 0 means nothing has been applied for; any other value, including a negative
     * one, counts as applied.
     */
    val isApplied : Boolean get() = applyId != 0
}
