package com.zaltatro.moe.order.entity

import com.google.gson.annotations.SerializedName

/**
 * The WeChat pay request parameters that the server issues for an order ("request_params" of
 * WechatOrderEntity), under WeChat's own key names; WxPayer copies them into a PayReq.
 */
class OrderDetail {
    @SerializedName("appid")
    var appId: String? = null
        private set

    @SerializedName("partnerid")
    var partnerId: String? = null
        private set

    @SerializedName("prepayid")
    var prepayId: String? = null
        private set

    @SerializedName("noncestr")
    var nonceStr: String? = null
        private set

    @SerializedName("timestamp")
    var timeStamp: String? = null
        private set

    @SerializedName("package")
    var packageValue: String? = null
        private set

    @SerializedName("sign")
    var sign: String? = null
        private set
}
