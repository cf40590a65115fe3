/*
 * Data class for one pick a user has joined: two topics with their poll and vote counts and voter
 * lists, fundraising amounts and time windows, and an integer status compared against the
 * companion constants. The two getters both turn return_img_time_sec into a display label for the
 * return-image countdown, and differ only in the suffix text.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.user.MoeUserEntity
import kotlin.math.ceil

data class MyJoinPickInfoEntity(
        val create_time: Long,
        val end_time: Int,
        val end_time_sec: Long,
        val is_follow: Int,
        val length: Int,
        val reason: String,
        val status: Int,
        val topic1: PickTopicEntity,
        val topic1_poll: Int,
        val topic2: PickTopicEntity,
        val topic2_poll: Int,
        val total_user: Int,
        val total_poll: Int,
        val train_id: String,
        val user: MoeUserEntity,
        val user_id: Int,
        val vote_ret: Int,
        val user_list1: List<MoeUserEntity>,
        val user_list2: List<MoeUserEntity>,
        val vote_topic1_poll: Int,
        val vote_topic2_poll: Int,
        val title: String,
        val target_money: String,
        val cur_money: String,
        val collect_start_time: Long,
        val collect_end_time: Long,
        val collect_end_time_sec: Int,
        val support_money: String, // 我的支持金额
        val return_img_time: Long,
        val return_img_time_sec: Long
) : BaseEntity {

    /**
     * A negative value gives an empty string and zero gives the uploaded-work label. A positive
     * value is divided by DAY_TIME_SEC and rounded up, so 90000 s gives 2 days and 86400 s gives 1
     * day.
     */
    val returnImgTime: String
        get() {
            return when {
                return_img_time_sec < 0 -> ""
                return_img_time_sec == 0L -> "已上传作品>"
                else -> "${ceil(return_img_time_sec / DAY_TIME_SEC).toInt()}天后返图"
            }
        }

    /**
     * Uses the same three cases and rounding as returnImgTime, with only the suffix text changed.
     */
    val returnImgTimeSend: String
        get() {
            return when {
                return_img_time_sec < 0 -> ""
                return_img_time_sec == 0L -> "已上传作品>"
                else -> "${ceil(return_img_time_sec / DAY_TIME_SEC).toInt()}天内返图"
            }
        }

    /**
     * Possible values of the status field; the codes skip 9 and 12 to 14.
     */
    companion object {

        // 无效类型
        const val TYPE_UNKNOW = 404
        // 普通
        const val TYPE_NORMAL = 100

        const val STATUS_VOTING = 1

        /**
         * Kept as a Double so the getters divide in floating point before ceil; with an integer
         * constant, 90000 / 86400 would truncate to 1.
         */
        const val DAY_TIME_SEC = 86400.0

        const val STATUS_END = 2

        // 筹款进行中
        const val STATUS_RAISE_DOING = 3
        // 筹款审核中
        const val STATUS_RAISE_REVIEWING = 4
        // 筹款审核未通过
        const val STATUS_RAISE_NO_PASS = 5
        // 筹款成功
        const val STATUS_RAISE_SUCCESS = 6
        // 筹款失败
        const val STATUS_RAISE_FAIL = 7

        // 返图上传审核中
        const val STATUS_RETURN_IMG_CHECKING = 8

        // 返图上传成功
        const val STATUS_RETURN_IMG = 10
        // 返图上传失败
        const val STATUS_RETURN_IMG_FAIL = 11
        // 返图被拒绝
        const val STATUS_RETURN_IMG_REJ = 15
    }

}
