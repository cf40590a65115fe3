/*
 * Response wrapper whose only field holds the bound user's session data.
 */
package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity

data class FindAccountBindEntity(
    val session: FindAccountBindUserEntity?
) : BaseEntity
