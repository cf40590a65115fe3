/*
 * Holds the authentication status of each category (coser, camerist, uniform, lo, hanfu, dancing)
 * together with medal counts and the medals to show. Each category that is missing from the JSON
 * is meant to default to STATUS_INVISIBLE. The companion constants define the status codes that
 * AuthenticationAdapter maps to badge text and colors.
 */
package com.zaltatro.moe.authentication.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

class AuthenticationInfosEntity(
        @SerializedName("coser_status")
        val coser : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("camerist_status")
        val photographer : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("uniform_status")
        val uniform : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("lo_status")
        val lo : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("hanfu_status")
        val hanfu : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("dancing_status")
        val dance : Int = AuthenticationInfosEntity.STATUS_INVISIBLE,
        @SerializedName("medal_cnt")
        val medalCount : Int = 0,
        @SerializedName("max_medal_num")
        val maxMedalCount : Int = 0,
        @SerializedName("show_medal")
        val showedMedals : String? = null) : BaseEntity {
    /**
     * The codes are ordered -2 < -1 < 0 < 1. AuthenticationAdapter treats any value outside these
     * four as its fallback case.
     */
    companion object {

        const val STATUS_AUTHORIZED = 1
        const val STATUS_INVISIBLE = -2
        const val STATUS_UNAVAILABLE = -1
        const val STATUS_UNAUTHORIZED = 0
    }
}
