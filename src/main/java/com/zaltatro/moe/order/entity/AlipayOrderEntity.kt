/*
 * Gson model of the Alipay create-order reply, whose fields stay null unless the JSON sets them.
 */
package com.zaltatro.moe.order.entity

import com.google.gson.annotations.SerializedName

class AlipayOrderEntity {
    @SerializedName("request_params")
    var requestParams: String? = null
        private set

    @SerializedName("order_id")
    var orderId: String? = null
        private set
}
