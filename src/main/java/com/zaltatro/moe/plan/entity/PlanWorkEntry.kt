/*
 * Gson-mapped entry of a plan's work list, exposing the author, creation seconds, image count and
 * whether the entry is free.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.user.MoeUserEntity

class PlanWorkEntry {
    @SerializedName("user")
    private var user: MoeUserEntity? = null
    @SerializedName("create_time")
    private var createTime: Long = 0
    /**
     * Only the seconds field has a getter; the create_time value is read but never exposed.
     */
    @SerializedName("create_time_sec")
    private var createTimeSec: Long = 0
    @SerializedName("img_cnt")
    private var imgCnt: Int = 0
    @SerializedName("buy_type")
    private var buyType: Int = 0

    fun getUser(): MoeUserEntity? {
        return user
    }

    fun getCreateTimeSec(): Long {
        return createTimeSec
    }

    fun getImgCnt(): Int {
        return imgCnt
    }

    fun isFree(): Boolean {
        // A buy_type of 0, which is also the value when the field is absent, counts as free.
        return buyType == 0
    }
}
