package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.user.Session

data class FindAccountBindUserEntity(
    val session: Session?,

    val user_id: String?
) : BaseEntity {
    /**
     * Serializes only session through GsonUtils; user_id is not included.
     */
    fun getSessionJson(): String {
        return GsonUtils.getGson().toJson(session)
    }
}
