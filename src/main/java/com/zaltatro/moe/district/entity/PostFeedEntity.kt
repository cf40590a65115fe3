/*
 * Feed item that wraps a single post read from the "data" key, exposed as data, and reports type
 * 0.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.community.entity.Post

class PostFeedEntity(@SerializedName("data") private val post: Post) : BaseEntity, FeedEntity {

    val data: Post
        get() = post

    override fun getType(): Int = 0
}
