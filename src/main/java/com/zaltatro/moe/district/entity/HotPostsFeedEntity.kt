package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

/**
 * One feed item holding a list of hot posts; type 4.
 */
class HotPostsFeedEntity(@SerializedName("data") private val posts: List<HotPostEntity>) :
    BaseEntity, FeedEntity {

    override val data: List<HotPostEntity>
        get() = posts

    override val type: Int
        get() = 4

}
