/*
 * Feed item that wraps one train from the "data" key, or null, and reports type 7.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName

class TrainFeedEntity : FeedEntity {
    @SerializedName("data")
    val train: TrainEntity? = null
    override fun getType(): Int = 7
}
