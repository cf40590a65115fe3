/*
 * Feed item that holds a list of users to suggest, read from "data" and exposed as data, and
 * reports feed type 5.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.user.MoeUserEntity

class InterestedPeopleFeedEntity(@SerializedName("data") private val people: List<MoeUserEntity>) :
    BaseEntity, FeedEntity {

    val data: List<MoeUserEntity>
        get() = people

    override fun getType(): Int = 5
}
