/*
 * Carries the id, text and image URLs of a post being sent. It also implements Serializable, so
 * Java serialization can store it or pass it along.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import java.io.Serializable

class WeiboSendEntity(
        @field:SerializedName("id") val id: String? = null,
        @field:SerializedName("cont") val content: String? = null,
        @field:SerializedName("img_url") val images: List<String>? = null
) : BaseEntity, Serializable
