/*
 * Holds a list of circles read from the "data" key and exposes it as data, leaving the icon, title
 * and feed type number to each subclass.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.community.entity.Plate

abstract class CirclesFeedEntity(@SerializedName("data") private val circles: List<Plate>) :
    BaseEntity, FeedEntity {

    val data: List<Plate>
        get() = circles

    abstract val icon: Int

    abstract val title: String
}
