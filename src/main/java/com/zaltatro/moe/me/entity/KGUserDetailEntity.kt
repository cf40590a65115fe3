/*
 * Maps a user detail JSON object to named fields through Gson keys; every constructor parameter
 * has a default, with sex at 2 and text fields empty.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

class KGUserDetailEntity(
        @SerializedName("userid")
        val userId: String = "",
        @SerializedName("username")
        val userName: String = "",
        @SerializedName("nickname")
        val nickName: String = "",
        @SerializedName("sex")
        val sex: Int = 2,
        @SerializedName("pic")
        val avatar: String = "",
        @SerializedName("login_mobile")
        val mobile: String = ""
)
