/*
 * Plain immutable holder of nullable account fields, with data-class equality, copy and toString.
 */
package com.zaltatro.moe.login.entity

data class KugouMoreAccountInfoEntity(
        val appid: String?,
        val nickname: String?,
        val pic: String?,
        val userid: String?,
        val username: String?
)
