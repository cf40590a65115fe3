/*
 * Gson-mapped chat list response whose two integer stranger flags are exposed as booleans, true
 * only when the field equals exactly 1.
 */
package com.zaltatro.moe.news.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

class ChatListResponseEntity(
        @SerializedName("is_stranger") private val stranger: Int,
        @SerializedName("oppo_is_stranger") private val opStranger: Int,
        @SerializedName("msg_list") val chatList: ArrayList<ChatEntity>
) : BaseEntity {
    /**
     * Any other value, such as 0 or 2, reads as false.
     */
    val isStranger: Boolean
        get() = 1 == stranger

    val isOppositeStranger: Boolean
        get() = opStranger == 1
}
