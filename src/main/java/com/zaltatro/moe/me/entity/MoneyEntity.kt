/*
 * Holds a user's balance figures and flags as parsed from JSON, and adds a Boolean view of the
 * integer lolly-gift flag.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

class MoneyEntity(@SerializedName("lolly") val lolly: Float, @SerializedName("macar") var macaron: Float,
                  @SerializedName("donut") val donut: Float, @SerializedName("is_withdraw") val isWithdraw: Int,
                  @SerializedName("is_gift_lolly") val lollyGifted: Int,
                  @SerializedName("taobao") val taobao: ArrayList<TaoBaoEntity>?) {

    /**
     * True only when the raw flag is exactly 1; 0, 2 or any other value reads as false.
     */
    val isLollyGifted
        get() = lollyGifted == 1
}
