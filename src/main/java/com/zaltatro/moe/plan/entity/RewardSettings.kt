/*
 * Holds price, fan-level, contact and bank settings under Gson names, with a default for every
 * field, such as prices from 1 to 9999 and fan levels from 1 to 4.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

class RewardSettings(
    @SerializedName("full_min_price") val minFullSetPrice: Int = 1,
    @SerializedName("full_max_price") val maxFullSetPrice: Int = 9999,
    @SerializedName("min_price") val minRetailPrice: Int = 1,
    @SerializedName("max_price") val maxRetailPrice: Int = 9999,
    @SerializedName("min_fans_level") val minFanLevel: Int = 1,
    @SerializedName("max_fans_level") val maxFanLevel: Int = 4,
    @SerializedName("need_wx") private val needWX: Int = 0,
    @SerializedName("wx") val wechatID: String? = null,
    @SerializedName("wx_url") val wechatImage: String? = null,
    @SerializedName("return_on") val rewards: List<RewardEntity>? = null,

    // 银行卡信息
    @SerializedName("bank_no") val bank_no: String? = null,
    @SerializedName("bank_name") val bank_name: String? = null,
    @SerializedName("bank_sub_name") val bank_sub_name: String? = null,
    @SerializedName("bank_location") val bank_location: String? = null
) {
    /**
     * Only a need_wx value of 1 counts as true; the default 0 and any other value give false.
     */
    fun isNeedWx(): Boolean = needWX == 1
}
