/*
 * Session response carrying the session, user id and user profile; getSessionJson serializes only
 * the session object with the shared Gson instance.
 */
package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.user.Session

data class FindAccountSessionEntity(
    val session: Session?,

    val user_id: String?,

    val user_info: MoeUserEntity?
) : BaseEntity {
    fun getSessionJson(): String {
        return GsonUtils.getGson().toJson(session)
    }
}
