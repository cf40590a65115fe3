/*
 * Maps one hot post from JSON: its numeric id, optional first image and optional title.
 */
package com.zaltatro.moe.community.entity

import com.google.gson.annotations.SerializedName

class HotPostEntity(
        @SerializedName("post_id")
        val id: Int,

        @SerializedName("first_image")
        val img: MoeImage?,

        @SerializedName("post_title")
        val title: String?
)
