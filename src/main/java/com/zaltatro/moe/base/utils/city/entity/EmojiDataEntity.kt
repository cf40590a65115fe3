/*
 * Gson model holding the kaomoji list from the comment API response.
 */
package com.zaltatro.moe.base.utils.city.entity

import com.google.gson.annotations.SerializedName

data class EmojiDataEntity(@SerializedName("") val kaomoji : ArrayList<String>)
