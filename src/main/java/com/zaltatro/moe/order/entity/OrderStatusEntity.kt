/*
 * Gson model of an order's status reply, in which only trainMoney is readable from outside and
 * payment state is exposed through isPaid.
 */
package com.zaltatro.moe.order.entity

import com.google.gson.annotations.SerializedName

class OrderStatusEntity {

    @SerializedName("status")
    private var status: Int = 0;

    @SerializedName("train_money")
    var trainMoney: Float = 0f
        private set

    @SerializedName("source")
    private var source: Int = 0;

    // status 1 means the order has been paid
    fun isPaid(): Boolean {
        return status == 1;
    }
}
