package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 用户实体
 */
class SimpleUserEntity(
        @SerializedName(value = "user_id")
        val id: String?,

        @SerializedName(value = "nickname")
        val nickname: String?,

        @SerializedName(value = "avatar")
        val avatar: String?
) : Serializable
