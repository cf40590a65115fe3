/*
 * Holds a train record as filled in by Gson, including money amounts, collection times, cover,
 * videos and counts. The follow flag is stored as 0 or 1 and is exposed as a Boolean with a
 * setter. Progress is recomputed from the money fields on each read. Description parses the raw
 * content and keeps the joined text so later reads skip the parse.
 */
package com.zaltatro.moe.district.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.common.entity.SendContent
import com.zaltatro.moe.common.helper.SendContentParser
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.user.MoeUserEntity

class TrainEntity {
    @SerializedName("train_id")
    val trainId: String? = null

    @SerializedName("status")
    val status = 0

    @SerializedName("user_id")
    val userId: String? = null

    @SerializedName("user")
    val user: MoeUserEntity? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("content")
    private val content: String? = null

    @SerializedName("target_money")
    val targetMoney = 0f

    @SerializedName("cur_money")
    private val curMoney = 0f

    @SerializedName("collect_end_time_sec")
    val collectEndTimeSec: Long = 0

    @SerializedName("cover")
    val cover: MoeImage? = null

    @SerializedName("class_id_str")
    val classIdStr: String? = null

    @SerializedName("videos")
    val videos: List<Post.VideoEntity>? = null

    @SerializedName("support_cnt")
    val supportCount = 0

    @SerializedName("reply_cnt")
    val replyCount = 0

    val isFollow: Boolean
        get() = follow == 1

    fun setFollow(follow: Boolean) {
        this.follow = if (follow) 1 else 0
    }

    @SerializedName("is_follow")
    private var follow = 0

    /**
     * Uses the same formula as RewardPlanEntity.progress, so cur 50 of target 200 gives 25. A zero
     * target gives 0.
     */
    val progress: Float
        get() = if (targetMoney != 0f) {
            curMoney * 100 / targetMoney
        } else {
            0f
        }

    @SerializedName("collect_start_time")
    val collectStartTime: Long = 0

    /**
     * Stays null until description finds at least one parsed part. It remains null when the
     * content yields no parts.
     */
    private var cachedDescription: String? = null

    // Text parts of the parsed content, one per line; cached unless the content has no parts
    val description: String
        get() {
            var description = cachedDescription
            if (description == null) {
                val elems = SendContentParser().parse(content)
                if (elems != null && !elems.isEmpty()) {
                    val sb = StringBuilder()
                    for (c in elems) {
                        if (c is SendContent.TextContent) {
                            // A newline goes only between text parts, so the texts a and b around
                            // an image part become a, newline, b.
                            if (sb.isNotEmpty()) {
                                sb.append('\n')
                            }
                            sb.append(c.text)
                        }
                    }
                    description = sb.toString()
                    cachedDescription = description
                } else {
                    // The empty string is returned without caching, so the next read parses the
                    // content again.
                    description = ""
                }
            }
            return description
        }
}
