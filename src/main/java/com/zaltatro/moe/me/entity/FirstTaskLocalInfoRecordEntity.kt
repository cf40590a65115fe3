/*
 * Keeps per-user counts of how often each first-task prompt dialog was triggered, plus two date
 * strings. All fields default to zero or empty, so a record can be built with no arguments.
 */
package com.zaltatro.moe.me.entity

import com.zaltatro.moe.user.MoeUserDao

data class FirstTaskLocalInfoRecordEntity(

        // 触发绑定手机号弹窗次数
        var bindPhoneShowNum: Int = 0,
        // 触发签到页弹窗次数
        var signShowNum: Int = 0,
        // 触发我的tab签到弹窗次数
        var myTabSignShowNum: Int = 0,
        // 触发发帖弹窗次数
        var sendPostShowNum: Int = 0,
        // 触发关注弹窗次数
        var careShowNum: Int = 0,
        // 触发第二天关注弹窗次数
        var careDialogShowNum: Int = 0,
        // 触发点赞弹窗次数
        var likeShowNum: Int = 0,
        // 触发回复弹窗次数
        var replyShowNum: Int = 0,
        // 触发送礼弹窗次数
        var sendGiftShowNum: Int = 0,
        // 棒棒糖大于等于50弹窗触发次数
        var lollyNumBigThan50: Int = 0,
        // 棒棒糖大于等于100弹窗触发次数
        var lollyNumBigThan100: Int = 0,

        // 上次签到且触发弹窗日期
        var lastTriggerSignDate: String? = "",
        // 上次签到后忽略日期
        var lastUserCloseCareDialogDate: String? = "",
) {
    /**
     * Reads the bind flag from the current user entity on every call instead of storing it here;
     * any value above zero counts as bound.
     */
    fun isBindPhone(): Boolean {
        return MoeUserDao.getMoeUserEntity().is_mobile_bind > 0
    }
}
