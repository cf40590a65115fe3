/*
 * Carries the feed header's topics and banners, read from "topic" and "banner", and reports feed
 * type -500. Its data property always returns null because the content sits in these two lists.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.widget.banner.Banner

class HeaderFeedEntity(@SerializedName("topic") val topics: List<SubjectEntity>,
                       @SerializedName("banner") val banners: List<Banner>) : BaseEntity, FeedEntity {

    val data: Void?
        get() = null

    override fun getType(): Int = -500
}
