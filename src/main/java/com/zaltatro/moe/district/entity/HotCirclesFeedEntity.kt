/*
 * Circles feed item that shows the hot-circle drawable and a fixed title string, and reports feed
 * type 3.
 */
package com.zaltatro.moe.district.entity

import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Plate

class HotCirclesFeedEntity(circles: List<Plate>) : CirclesFeedEntity(circles) {

    override val icon: Int
        get() = R.drawable.ic_hot_circle
    override val title: String
        get() = "热圈推荐"
    override fun getType(): Int = 3

}
