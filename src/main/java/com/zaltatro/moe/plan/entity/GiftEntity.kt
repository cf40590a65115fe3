/*
 * Holds one gift as Gson parses it from JSON, plus a price label built on demand from its price
 * and coin type.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.community.entity.MoeImage

class GiftEntity {
    @SerializedName("id")

    var giftId: String? = null

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("price")
    var price: Float = 0f


    @SerializedName("gift_img_url")
    var giftImgUrl: String? = null


    @SerializedName("gift_send_desc")
    var giftSendDesc: String? = null

    @SerializedName("coin_type")
    var coinType: Int = 0

    @SerializedName("gif_gift_url")
    var gifGiftUrl: MoeImage? = null

    @SerializedName("gif_play_num")
    var gifPlayNum: Int = 0


    var description: String? = null
        get() {
            // The label is built on first read and cached in the backing field. Coin types 1 and 2
            // append a currency suffix to the formatted price, and any other type caches an empty
            // string. A value assigned before the first read is returned unchanged.
            if (field == null) {
                field = when (coinType) {
                    1 -> "${NumberUtils.formatFloat(price)}小圆饼"
                    2 -> "${NumberUtils.formatFloat(price)}马卡龙"
                    else -> ""
                }
            }

            return field
        }
}
