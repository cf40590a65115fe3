/*
 * One candidate account entry, giving its nickname and user id.
 */
package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity

data class FindAccountUserListEntity(
    val nickname: String?,
    val user_id: String?
) : BaseEntity
