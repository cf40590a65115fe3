/*
 * Pairs a post with a watch type read from "watch_type". The companion constants name the values 1
 * and 2. When the constructor is called without a type, the type defaults to 0, which matches
 * neither constant.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.community.entity.Post

class HotPostEntity : BaseEntity {
    @SerializedName("post")
    val post: Post

    @SerializedName("watch_type")
    val type: Int

    constructor(post: Post, type: Int = 0) {
        this.post = post
        this.type = type
    }

    companion object {
        const val TYPE_NEW = 1
        const val TYPE_HOT = 2
    }
}
