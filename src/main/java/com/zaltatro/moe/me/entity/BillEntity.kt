/*
 * Holds one bill record from JSON, with each property mapped from its snake_case key and the
 * creation time kept as raw seconds.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import java.util.Date

class BillEntity(
    @SerializedName("bill_type")
    val type: Int,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("money")
    val money: Float,
    @SerializedName("bill_id")
    val id: String?,
    @SerializedName("create_time")
    val createAt: Long,
    @SerializedName("bill_type_str")
    val desc: String?,
    @SerializedName("money_type")
    val moneyType: Int = -1
) {
    fun getCreateAtDate(): Date {
        // create_time is in seconds but Date expects milliseconds, so for example 60 becomes
        // Date(60000).
        return Date(createAt * 1000)
    }

    /**
     * These are possible values of type, but the constructor does not check type against them.
     */
    companion object {
        const val TYPE_LOLLY = 0
        const val TYPE_MACARON = 1
        const val TYPE_RAFFLE = 2
        const val TYPE_TAOBAO = 3
        const val TYPE_DONUT = 4
    }
}
