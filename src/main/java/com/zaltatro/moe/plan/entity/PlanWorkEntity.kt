/*
 * Holds one return-image work as Gson deserializes it, with @SerializedName mapping JSON keys onto
 * renamed properties. Yes/no flags arrive as Int values, and helpers read them as booleans where
 * only 1 means true. Float amounts are turned into display strings. Collection state and its count
 * are updated in place on the same instance, so every holder of that instance sees the change. The
 * ShareContent methods build share text and URLs from title, user nickname, the first image and
 * train_id.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.AppConstants
import java.io.Serializable

/**
 * 返图实体
 */
data class PlanWorkEntity(
        //返图状态
        val status: Int,
        //发起人id
        val user_id: String?,
        //说明
        val reason: String?,
        val train_id: String?,
        //发起人信息
        val user: MoeUserEntity?,
        //目标金额
        val target_money: String?,
        //当前金额
        val cur_money: String?,
        //支持数
        val support_cnt: Int,
        //成功返图时间
        @SerializedName("suc_return_img_time")
        val createAt: Long,
        //返图标题
        @SerializedName("post_title")
        val title: String?,

        //收藏个数
        @SerializedName("collect_cnt")
        var collectNum: Long,
        @SerializedName("reply_cnt")
        //回复个数
        val commentNum: Long,
        @SerializedName("share_cnt")
        //分享个数
        var shareNum: Long,
        @SerializedName("comm_obj")
        val comm_obj: CommObj?,
        //返图图片
        @SerializedName("return_images")
        val workImgList: ArrayList<MoeImage>?,
        //是否收藏  0：未收藏  1: 已收藏
        var is_collect: Int,
        //返图数量
        val return_img_cnt: Int,
        //是否评分
        var is_score: Int,
        //返图的图片数量
        val img_cnt: Int,
        val macar: Float,
        val buy_cnt: Int,
        val full_price: Float,
        val single_price: Float,
        val earn_macar: Float,

        val score_type: Int,
        /**
         * 是否有费用
         */
        private val is_fee: Int,

        @SerializedName("wish_title")
        val wishTitle: String?,

        @SerializedName("can_buy_full")
        private var buyFullSet: Int
) : ShareContent, BaseEntity, Serializable {

    /**
     * Only 1 counts as true; 0 or any other server value reads as false.
     */
    fun getCanBuyFullSet(): Boolean {
        return buyFullSet == 1
    }

    /**
     * Writes back exactly 1 or 0, so a later getCanBuyFullSet returns what was set.
     */
    fun setCanBuyFullSet(canBuyFullSet: Boolean) {
        if (canBuyFullSet) {
            buyFullSet = 1
        } else {
            buyFullSet = 0
        }
    }



    fun isCollect(): Boolean {
        return is_collect == 1
    }

    /**
     * Score type 1 asks for a plain comment instead of a score.
     */
    val isNormalScore: Boolean
        get() = score_type == 1

    /**
     * Fractional amounts up to 10000 keep Float.toString, e.g. 0.5 gives "0.5". Larger fractional
     * amounts and whole amounts are truncated to Long and passed to
     * NumberUtils.formatCountDefault, e.g. 12000.5 is formatted as 12000. A negative fraction such
     * as -0.5 fails the comparison, because toInt gives 0, so it also takes the formatted branch.
     */
    fun rightEarnMacar(): String {
        //数值可能带小数，例如0.5
        var text = ""
        if (earn_macar > earn_macar.toInt()) {
            text = if (earn_macar > 10000) {
                NumberUtils.formatCountDefault(earn_macar.toLong())
            } else {
                val displayMoney = earn_macar.toString()
                displayMoney
            }
        } else {
            text = NumberUtils.formatCountDefault(earn_macar.toLong())
        }
        return text
    }

    /**
     * Same branching as rightEarnMacar, applied to macar.
     */
    fun rightMaCar(): String {
        //数值可能带小数，例如0.5
        var text = ""
        if (macar > macar.toInt()) {
            text = if (macar > 10000) {
                NumberUtils.formatCountDefault(macar.toLong())
            } else {
                val displayMoney = macar.toString()
                displayMoney
            }
        } else {
            text = NumberUtils.formatCountDefault(macar.toLong())
        }
        return text
    }

    /**
     * A positive price shows decimals only when it has a fraction, e.g. 2.5 gives "2.5" and 3.0
     * gives "3", followed by the unit suffix. Zero or a negative price gives the free label
     * instead.
     */
    fun getRightSinglePrice(): String? {
        var text = ""
        if (single_price > 0) {
            val displayFullMoney = if (single_price > single_price.toInt()) {
                single_price.toString()
            } else {
                single_price.toInt().toString()
            }
            text = "${displayFullMoney}马卡龙"
        } else {
            text = "免费"
        }
        return text
    }

    /**
     * Mirrors getRightSinglePrice for full_price.
     */
    fun getRightFullPrice(): String? {
        var text = ""
        if (full_price > 0) {
            val displayFullMoney = if (full_price > full_price.toInt()) {
                full_price.toString()
            } else {
                full_price.toInt().toString()
            }
            text = "${displayFullMoney}马卡龙"
        } else {
            text = "免费"
        }
        return text
    }

    /**
     * Each call shifts collectNum by one and does not check the previous state, so calling it
     * twice with true adds 2.
     */
    fun setCollectedAndCount(collected: Boolean) {
        if (collected) {
            is_collect = 1
            this.collectNum = this.collectNum + 1
        } else {
            is_collect = 0
            // The decrement stops at 0 so the count never goes negative.
            this.collectNum = if (this.collectNum > 0) this.collectNum - 1 else 0
        }
    }

    /**
     * train_id fills the %s in the H5 path; String.format prints a null train_id as "null".
     */
    override fun getShareWebpageUrl(): String? {
        return String.format(AppConstants.buildH5Url("static/html/returnimg/?id=%s"), train_id)
    }

    /**
     * The first work image wins; without images the user avatar is used, and without a user the
     * result is an empty string.
     */
    override fun getShareBitmapUrl(): String? {
        //要么传分享的第一张图片，要么传头像
        var url = ""
        if (!workImgList.isNullOrEmpty()) {
            url = workImgList[0].url
        } else {
            url = user?.avatar ?: ""
        }
        return url
    }

    /**
     * The message text is followed by a newline, then the page URL and the trailing notice,
     * separated by a space.
     */
    override fun getShareContent(): String? {
        val moeNickname: String = user?.nickname ?: ""
       return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~ \n %s %s", moeNickname, getShareWebpageUrl(), " （更多精彩动态，下载cosama app：https://download.app.example/static/html/download.html）")
    }

    fun getShareMusicUrl(): String? {
        return ""
    }

    override fun getShareTitle(): String? {
        // The + binds before ?:, so without a title the result is the nickname, or "" if there is
        // none, joined to the fixed sentence.
        return title ?: (user?.nickname ?: "") + "完成拍摄啦，快来查看返图吧"
    }

    override fun getShareSubtitleTitle(): String? {
        val moeNickname: String = user?.nickname ?: ""
        return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~", moeNickname)
    }

    /**
     * Same sentence as getShareSubtitleTitle, with the page URL on a new line.
     */
    override fun getShareCopyContent(): String? {
        val moeNickname: String = user?.nickname ?: ""
        return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~ \n %s", moeNickname, getShareWebpageUrl())
    }

    /**
     * Constant for every instance, whatever the field values.
     */
    override fun getInShareType(): Int {
        return 4
    }

    override fun getShareType(): Int {
        return 125
    }
}
