/*
 * Circles feed item that shows the recent-circle drawable and a fixed title string, and reports
 * feed type 6.
 */
package com.zaltatro.moe.district.entity

import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Plate

class RecentCirclesFeedEntity(circles: List<Plate>) : CirclesFeedEntity(circles) {

    override val icon: Int
        get() = R.drawable.ic_recent_circle
    override val title: String
        get() = "最近更新的圈子"
    override fun getType(): Int = 6

}
