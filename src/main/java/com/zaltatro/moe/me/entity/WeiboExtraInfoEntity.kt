/*
 * Summarises a list of posts: the post count, the author's nickname and avatar, and the earliest
 * and latest post times in seconds. The two date getters turn those seconds into Date values.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import java.util.Date

class WeiboExtraInfoEntity(@field:SerializedName("data_cnt") val count: Int = 0,
                           @field:SerializedName("nickname") val nickname: String? = null,
                           @field:SerializedName("avatar") val avatar: String? = null,
                           @field:SerializedName("min_data_time") val startTime: Long = 0,
                           @field:SerializedName("max_data_time") val endTime: Long = 0) : BaseEntity {

    /**
     * Converts seconds to milliseconds. A missing or zero time gives the Unix epoch.
     */
    val startDate
        get() = Date(startTime * 1000)

    val endDate
        get() = Date(endTime * 1000)

}
