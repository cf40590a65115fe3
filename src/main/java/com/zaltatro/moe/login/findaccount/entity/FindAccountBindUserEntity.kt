package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.utils.gson.GsonUtil
import com.zaltatro.moe.user.Session

data class FindAccountBindUserEntity(
    val session: Session?,

    val user_id: String?
) : BaseEntity {
    /**
     * Serializes only session through GsonUtil; user_id is not included.
     */
    fun getSessionJson(): String {
        return GsonUtil.getInstall().toJson(session)
    }
}
