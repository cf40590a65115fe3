/*
 * Models one detail record read by Gson, turns its 0/1 integer flags into Boolean checks, and
 * derives progress, rating and image subsets from raw fields. setCollected and setFee are the only
 * flag writers, and setCollected keeps collectCount in step. The ShareContent overrides build
 * share text from postTitle, the user nickname and the formatted page url, and use empty strings
 * when user is null.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.AppConstants

class WishPhotoDetailEntity : ShareContent {
    /**
     * These flags hold 1 for yes, and their accessors test for 1; imageType is the exception, and
     * its check tests for 0.
     */
    @SerializedName("is_fee")
    private var isFee = 0

    @SerializedName("image_type")
    private var imageType = 0

    @SerializedName("is_follow")
    private var isFollow = 0

    @SerializedName("can_down")
    private var canDown = 0

    @SerializedName("is_collect")
    private var isCollect = 0

    @SerializedName("is_reward")
    private var isReward = 0
    /**
     * Only imageType 0 counts as normal; flatList uses this to choose per-image rows over a single
     * full-set card.
     */
    fun isNormalImageType(): Boolean {
        return imageType == 0
    }

    fun isCollected(): Boolean {
        return isCollect == 1
    }

    /**
     * The counter moves with the flag and never drops below 0: 0 stays 0 on uncollect, and 3
     * becomes 4 on collect. Repeated calls with the same value still change the count.
     */
    fun setCollected(collected: Boolean) {
        if (collected) {
            isCollect = 1
            collectCount++
        } else {
            isCollect = 0
            collectCount = if (collectCount > 0) collectCount - 1 else 0
        }
    }

    @SerializedName("can_buy_full")
    private var canBuyFull = 0

    fun canBuyFullSet(): Boolean {
        return canBuyFull == 1
    }

    val isFollowed: Boolean
        get() = isFollow == 1

    fun canDown(): Boolean {
        return canDown == 1
    }

    fun isRewarded(): Boolean {
        return isReward == 1
    }

    fun isFee(): Boolean {
        return isFee == 1
    }

    fun setFee(fee: Boolean) {
        isFee = if (fee) 1 else 0
    }

    @SerializedName("reward_text")
    private var rewardText: String? = null

    @SerializedName("reward_url")
    private var rewardUrl: String? = null

    @SerializedName("status")
    private var status = 0

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("train_id")
    var trainId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("cover")
    var cover: MoeImage? = null

    @SerializedName("user")
    var user: MoeUserEntity? = null

    @SerializedName("support_cnt")
    var supportCount: Long = 0

    @SerializedName("share_cnt")
    var shareCount: Long = 0

    @SerializedName("collect_cnt")
    var collectCount: Long = 0

    @SerializedName("target_money")
    private var targetMoney = 0f

    @SerializedName("cur_money")
    private var currentMoney = 0f
    /**
     * Gives the percentage of the target reached, and 0 when the target is 0 to avoid dividing by
     * zero. For example, 30 of 120 gives 25; values above 100 are not capped.
     */
    val progressPercent: Float
        get() = if (targetMoney != 0f) currentMoney * 100 / targetMoney else 0f

    @SerializedName("good_score_cnt")
    private var goodScoreCount = 0L

    @SerializedName("score_reply_cnt")
    var scoreReplyCount: Long = 0

    @SerializedName("score_reply_list")
    var scoreReplies: List<CmyReplyEntity>? = null
    /**
     * Gives good scores as a percentage of score replies, so 8 of 10 gives 80, and 0 when there
     * are no replies.
     */
    val goodScoreRate: Float
        get() = if (scoreReplyCount == 0L) 0f else goodScoreCount * 100f / scoreReplyCount

    @SerializedName("reply_cnt")
    var replyCount: Long = 0

    @SerializedName("buy_cnt")
    var buyCount: Long = 0

    @SerializedName("buy_img_list")
    var buyImages: List<PlanWorkEntry>? = null

    @SerializedName("rec_list")
    var recommendedWorks: List<PlanWorkEntity>? = null

    @SerializedName("suc_return_img_time")
    var successReturnImageTime: Long = 0

    @SerializedName("return_images")
    var returnImages: List<WishPhotoDetailImage>? = null
    /**
     * Returns the price of the last image that is not free, or -1 when returnImages is null or
     * holds no paid image.
     */
    val lastNonFreePrice: Float
        get() {
            return returnImages?.lastOrNull { !it.isFree }?.price ?: -1F
        }

    @SerializedName("full_price")
    var fullPrice = 0f

    @SerializedName("post_title")
    var postTitle: String? = null

    @SerializedName("actor")
    var actor: String? = null

    @SerializedName("camerist")
    var camerist: String? = null

    @SerializedName("post_content")
    var postContent: String? = null

    @SerializedName("gift_info")
    var giftInfo: WishPhotoReward? = null

    @SerializedName("welfare")
    var welfare: HashMap<String, List<MoeImage>>? = null
    /**
     * Both filters return null for a null or empty list, but may return an empty list when every
     * image falls on one side.
     */
    val unauthorizedImages: List<WishPhotoDetailImage>?
        get() = returnImages?.let {
            if (it.isEmpty()) null else it.filter { image -> !image.isAuthorized }
        }
    val authorizedImages: List<WishPhotoDetailImage>?
        get() = returnImages?.let {
            if (it.isEmpty()) null else it.filter { image -> image.isAuthorized }
        }

    override fun getShareWebpageUrl(): String {
        // trainId fills the %s slot, and String.format writes a null trainId as the text null.
        return String.format(AppConstants.buildH5Url("static/html/returnimg/?id=%s"), trainId)
    }

    override fun getShareBitmapUrl(): String {
        // Uses the first image url, then the user avatar, then an empty string.
        val url: String? = returnImages?.firstOrNull()?.url
        return if (returnImages.isNullOrEmpty() || url == null) {
            user?.avatar ?: ""
        } else url
    }

    override fun getShareTitle(): String {
        // postTitle wins when non-null, even if empty; otherwise the nickname, or nothing, comes
        // before a fixed phrase.
        return postTitle ?: ("${user?.nickname ?: ""}完成拍摄啦，快来查看返图吧")
    }

    override fun getShareContent(): String {
        // The two %s slots after the line break take the share page url and the fixed trailer
        // text.
        return String.format(
            "%s完成拍摄啦，快来查看返图吧！你想要的样子exampleapp都有，点击解锁全套~ \n %s %s",
            user?.nickname ?: "",
            shareWebpageUrl,
            " （更多精彩动态，下载exampleapp app：https://h5.exampleapp.example/static/html/download.html）"
        )
    }

    override fun getShareSubtitleTitle(): String {
        return String.format(
            "%s完成拍摄啦，快来查看返图吧！你想要的样子exampleapp都有，点击解锁全套~",
            user?.nickname ?: ""
        )
    }

    override fun getShareCopyContent(): String {
        return String.format(
            "%s完成拍摄啦，快来查看返图吧！你想要的样子exampleapp都有，点击解锁全套~ \n %s",
            user?.nickname ?: "",
            shareWebpageUrl
        )
    }

    override fun getInShareType(): Int {
        return 4
    }

    override fun getShareType(): Int {
        return 125
    }
}
