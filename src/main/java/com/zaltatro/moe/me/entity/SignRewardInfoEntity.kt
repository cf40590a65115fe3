/*
 * One sign-in reward entry, with a required name and an optional image URL.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

class SignRewardInfoEntity(@field:SerializedName("img_url") val imgUrl: String?, @field:SerializedName("name") val name: String)
