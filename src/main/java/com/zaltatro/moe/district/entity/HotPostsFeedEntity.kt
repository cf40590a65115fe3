/*
 * Feed item that holds a list of hot posts read from "data", exposed as data, and reports type 4.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

class HotPostsFeedEntity(@SerializedName("data") private val posts: List<HotPostEntity>) :
    BaseEntity, FeedEntity {

    val data: List<HotPostEntity>
        get() = posts

    override fun getType(): Int = 4

}
