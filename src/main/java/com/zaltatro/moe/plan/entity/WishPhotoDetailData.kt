/*
 * Detail response with a coin amount and a detail entity from JSON, plus ids and a flag that
 * callers attach later through one setter.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

class WishPhotoDetailData {

    @SerializedName("macar")
    var coinAmount: Float = 0f
        private set
    @SerializedName("train")
    var detail: WishPhotoDetailEntity? = null
        private set

    /**
     * Not mapped from JSON; stays null until setIdsWithFlag runs.
     */
    var ids: Collection<String>? = null
        private set

    private var enabled = false

    fun setIdsWithFlag(enabled: Boolean, ids: Collection<String>?) {
        this.enabled = enabled
        this.ids = ids
    }



}
