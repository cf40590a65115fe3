/*
 * Open Gson model of one price option with id, fee, name and money, extended by CustomPriceEntity
 * for custom amounts.
 */
package com.zaltatro.moe.order.entity

import com.google.gson.annotations.SerializedName

open class PriceEntity(
        @SerializedName(value = "price_id")
        val id: String = "0",

        @SerializedName(value = "fee")
        val fee: Float = 0f,

        @SerializedName(value = "name")
        val name: String = "",

        @SerializedName(value = "money")
        val money: Float = 0f

)
