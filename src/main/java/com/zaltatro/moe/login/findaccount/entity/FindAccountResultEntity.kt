/*
 * Holds the values gathered for a find-account result; third-party credential fields default to
 * empty strings rather than null.
 */
package com.zaltatro.moe.login.findaccount.entity

import com.zaltatro.moe.base.BaseEntity

class FindAccountResultEntity(
    val regType: Int,
    val realNameToken: String?,
    val userId: String?,
    val openId: String? = "",
    val token: String? = "",
    val state: String? = "",
    val code: String? = "",
    val kgUserId: String? = "",
    val kgToken: String? = "",
) : BaseEntity
