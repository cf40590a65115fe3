/*
 * Pre-bind response telling whether binding needs user confirmation, and building the confirmation
 * prompt from the accounts that would be replaced.
 */
package com.zaltatro.moe.login.findaccount.entity

import android.text.SpannableStringBuilder
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.utils.SpanUtils

data class FindAccountPreBindEntity(
    val need_comfirm: Int,
    val comfirm_token: String?,
    val users: List<FindAccountUserListEntity>?,
    val session: FindAccountSessionEntity?
) : BaseEntity {

    /**
     * Any positive flag means confirmation is needed; zero or negative does not.
     */
    fun isNeedComfirm(): Boolean {
        return need_comfirm > 0
    }

    fun comfirmUserTips(nowUserName: String?): SpannableStringBuilder {
        val ssStr = SpannableStringBuilder()
        ssStr.append("原帐号:")
        // Colored nicknames get a separator between them but none after the last; e.g. users A and
        // B give A、B. A null list adds no names.
        users?.forEachIndexed { index, twoLoginUserListEntity ->
            ssStr.append(SpanUtils.buildColorResText(R.color.b_color_c8, twoLoginUserListEntity.nickname))
            if (index < users.size - 1) {
                ssStr.append("、")
            }
        }
        ssStr.append("将会注销,\n改为绑定帐号")
            .append(SpanUtils.buildColorResText(R.color.b_color_c8, nowUserName))
            .append("，是否确认？")
        return ssStr
    }

}
