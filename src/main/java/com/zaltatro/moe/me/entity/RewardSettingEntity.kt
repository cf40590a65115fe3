/*
 * Carries an optional reward text and image address. Each is left null when its JSON key is
 * absent.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

class RewardSettingEntity(
        @field:SerializedName("reward_text") val text: String? = null,
        @field:SerializedName("reward_img") val img: String? = null
) : BaseEntity
