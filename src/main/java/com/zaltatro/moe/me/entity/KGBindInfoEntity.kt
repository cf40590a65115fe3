/*
 * Maps account binding flags from the JSON keys bindmobile, bindqq, bindwechat and real_auth
 * through Gson names.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

class KGBindInfoEntity(
        @SerializedName(value = "bindmobile")
        val bindMobile: Int,
        @SerializedName(value = "bindqq")
        val bindQQ: Int,
        @SerializedName(value = "bindwechat")
        val bindWechat: Int,
        @SerializedName(value = "real_auth")
        val realAuth: Int
) {
    /**
     * Only exactly 1 counts as bound, so 0, 2 or any other value returns false.
     */
    fun isMobileBound(): Boolean = bindMobile == 1
}
