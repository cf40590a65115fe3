/*
 * Models a reward plan as filled in by Gson, with counts, money amounts and yes/no flags stored as
 * the integers 0 and 1. Boolean getters and setters translate those flags. Progress and average
 * score are recomputed from the private raw fields on every read. toPlan builds share content from
 * the plan's title, the user's nickname and an image.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.plan.entity.PlanShareInfo
import com.zaltatro.moe.user.MoeUserEntity

class RewardPlanEntity {
    @SerializedName("train_id")
    val trainId: String? = null

    @SerializedName("user_id")
    val userId: String? = null

    @SerializedName("user")
    val user: MoeUserEntity? = null

    @SerializedName("suc_return_img_time")
    val sucReturnImgTime: Long = 0

    @SerializedName("post_title")
    val postTitle: String? = null

    @SerializedName("post_content")
    val postContent: String? = null

    @SerializedName("return_images")
    val returnImages: List<MoeImage>? = null

    @SerializedName("return_img_cnt")
    val returnImgCount = 0

    @SerializedName("target_money")
    private val targetMoney = 0f

    @SerializedName("cur_money")
    private val curMoney = 0f

    @SerializedName("support_cnt")
    val supportCount = 0

    @SerializedName("total_score")
    private val totalScore = 0

    @SerializedName("score_reply_cnt")
    private val scoreReplyCount = 0

    @SerializedName("is_collect")
    private var collect = 0

    @SerializedName("collect_cnt")
    var collectCount = 0
        private set

    @SerializedName("is_follow")
    private var follow = 0

    @SerializedName("share_cnt")
    var shareCount = 0

    @SerializedName("reply_cnt")
    val replyCount = 0

    @SerializedName("can_buy_full")
    private var canBuyFull = 0

    /**
     * Gives the percentage of the target reached, so cur 30 and target 120 give 25. A zero target
     * yields 0 instead of dividing by zero. Values above 100 are not capped.
     */
    val progress: Float
        get() = if (targetMoney != 0f) {
            curMoney * 100 / targetMoney
        } else {
            0f
        }

    fun isCollect(): Boolean {
        return collect == 1
    }

    /**
     * Changes collectCount on every call, whatever the previous flag value was, so two calls with
     * true add 2.
     */
    fun setCollect(isCollect: Boolean) {
        if (isCollect) {
            collect = 1
            collectCount += 1
        } else {
            collect = 0
            // The decrement stops at 0, so collectCount never goes negative.
            collectCount = if (collectCount > 0) collectCount - 1 else 0
        }
    }

    fun isFollow(): Boolean {
        return follow == 1
    }

    fun setFollow(isFollow: Boolean) {
        follow = if (isFollow) 1 else 0
    }

    /**
     * Mean score per scoring reply, so a total of 45 over 10 replies gives 4.5. With no replies it
     * returns 0.
     */
    val averageScore: Float
        get() = if (scoreReplyCount == 0) 0f else totalScore * 1f / scoreReplyCount

    fun isCanBuyFull(): Boolean {
        return canBuyFull == 1
    }

    fun setCanBuyFull(canBuyFull: Boolean) {
        this.canBuyFull = if (canBuyFull) 1 else 0
    }

    // Shares the first returned image, falling back to the user's avatar
    fun toPlan(): ShareContent {
        return PlanShareInfo(
            trainId,
            postTitle,
            user?.nickname,
            returnImages?.firstOrNull()?.url ?: user?.avatar
        )
    }
}
