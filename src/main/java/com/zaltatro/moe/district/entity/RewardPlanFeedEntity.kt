/*
 * Feed item that wraps one reward plan from the "data" key, or null, and reports type 8.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName

class RewardPlanFeedEntity : FeedEntity {
    @SerializedName("data")
    val plan: RewardPlanEntity? = null
    override fun getType(): Int = 8
}
