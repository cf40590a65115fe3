/*
 * Gson model of the WeChat create-order reply, where requestParams is a structured OrderDetail,
 * unlike Alipay's plain string.
 */
package com.zaltatro.moe.order.entity

import com.google.gson.annotations.SerializedName

class WechatOrderEntity {
    @SerializedName("request_params")
    var requestParams: OrderDetail? = null
        private set

    @SerializedName("order_id")
    var orderId: String? = null
        private set
}
