/*
 * List response for supporters that also carries the total supported amount from JSON.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

class SupporterListResult : ListResult<SupporterEntity>() {

    @SerializedName("support_money")
    var supportMoney: Float = 0f
            private set
}
