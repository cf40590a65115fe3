/*
 * Supporter summary for a wish photo, made of a count and a user list, and Serializable. Adding a
 * supporter returns a new object and leaves this one unchanged.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.user.MoeUserEntity
import java.io.Serializable

class WishPhotoReward(
    @SerializedName("count")
    val count: Long,
    @SerializedName("user_list")
    val users: List<SimpleUserEntity>?) : PlanListItem, Serializable {

    fun addSupporter(user: MoeUserEntity?): WishPhotoReward {
        return addSupporter(user?.getUserId(), user?.nickname, user?.avatar)
    }

    /**
     * Returns this unchanged for a null or empty id, or for an id already in the list. Otherwise
     * it copies the list, appends the user and returns a new reward with count plus one, so count
     * 5 becomes 6.
     */
    fun addSupporter(userId: String?, nickname: String?, avatar: String?): WishPhotoReward {
        if (userId.isNullOrEmpty()) return this

        val isPresent =
            users?.any { it.id == userId } ?: false

        if (isPresent) {
            return this
        } else {
            val list = users?.toMutableList() ?: mutableListOf()
            list.add(SimpleUserEntity(userId, nickname, avatar))
            return WishPhotoReward(count + 1, list)
        }


    }
}
