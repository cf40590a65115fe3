/*
 * Holds a user profile mapped from JSON through Gson; each property takes the JSON key of the same
 * name, except info_list, which fills the linked-account list. mKGUserEntity copies a subset of
 * the fields into a KGUserEntity.
 */
package com.zaltatro.moe.login.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.user.KGUserEntity

data class KugouUserInfoEntity(
    val birthday: String?,
    val birthday_mmdd: String?,
    val exp: Int,
    val first_login: Int,
    val `is_vip`: Int,
    val m_begin_time: String?,
    val m_end_time: String?,
    val m_is_old: Int,
    val m_type: Int,
    val mobile: Int,
    val nickname: String?,
    val pic: String?,
    val qq: Int,
    val reg_time: String?,
    val roam_begin_time: String?,
    val roam_end_time: String?,
    val roam_type: Int,
    val score: Int,
    val servertime: String?,
    val `sex`: Int,
    val t1: String?,
    val token: String?,
    val userid: String? = "",
    val username: String?,
    val vip_begin_time: String?,
    val vip_end_time: String?,
    val vip_token: String?,
    val `vip_type`: Int,
    val wechat: Int,
    val y_type: Int,

    @SerializedName("info_list")
    val kugouMoreAccountInfoEntity: List<KugouMoreAccountInfoEntity>?

) {
    /**
     * Builds a fresh KGUserEntity on every read and passes the fields by position, so their order
     * must match that constructor. sex is passed as its decimal text, so 1 becomes "1".
     */
    val mKGUserEntity: KGUserEntity
        get() = KGUserEntity(
            pic,
            birthday,
            sex.toString(),
            token,
            userid,
            nickname,
        )
}
