/*
 * Declares a closed set of row types: DataItem wraps one value of any type, text, subtitle, reward
 * and image rows specialise it, and ImageItem only accepts IMoeImage values.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.community.entity.IMoeImage

sealed interface PlanDetailItem {
    open class DataItem<T>(val data: T) : PlanDetailItem {

    }

    class TextItem(data: CharSequence) : DataItem<CharSequence>(data) {

    }

    class SubtitleItem(data: CharSequence) : DataItem<CharSequence>(data)

    class RewardItem(data: RewardEntity) : DataItem<com.zaltatro.moe.plan.entity.RewardEntity>(data)

    open class ImageItem<T : IMoeImage>(data: T) : DataItem<T>(data) {

    }

    class PostWorkImageItem(data: PostWorkImage, val username: String?) :
        ImageItem<com.zaltatro.moe.plan.entity.PostWorkImage>(data)

    /**
     * Holds its values directly instead of extending DataItem, so it has no data field.
     */
    class PlanVoteItem(val planId: String?, val isVoted: Boolean, val username: String?) :
        PlanDetailItem {

    }
}
