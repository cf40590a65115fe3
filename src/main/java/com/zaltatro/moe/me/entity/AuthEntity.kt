/*
 * Holds a user's identity-verification result; Gson fills the adult flag mIs18 from the JSON key
 * is_18.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

data class AuthEntity(var idno: String?, var is_auth: Int, var name: String?,
                      var token: String? = "", @SerializedName("is_18")var mIs18: Int) : BaseEntity {
    /**
     * 成人认证状态
     */
    fun isBig18m(): Boolean {
        // Any positive value counts as verified, so both 1 and 2 return true, while 0 or negative
        // return false.
        return mIs18 > 0
    }
}
