/*
 * Wraps the nullable list of hot plates read from the JSON key "hot".
 */
package com.zaltatro.moe.community.entity

import com.google.gson.annotations.SerializedName

class HotCircleListEntity(
    @SerializedName("hot")
    val hotCircles: List<Plate>?
)
