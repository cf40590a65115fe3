/*
 * Holds the reward and completion state of a one-time task, read by Gson from the award_num and
 * task_done JSON keys.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

data class FirstTaskInfoEntity(@SerializedName("award_num") val awardNum: String?,
                               @SerializedName("task_done") var taskDone: Int = 1) {
    fun isDone(): Boolean {
        // Any positive count means done; zero or below means still pending.
        return taskDone > 0
    }

    /**
     * These string keys name each kind of one-time task, but nothing in this class links them to
     * awardNum or taskDone.
     */
    companion object {
        const val FIRST_TASK_REPLY = "reply"
        const val FIRST_TASK_POST = "post"
        const val FIRST_TASK_POST_LIKE = "post_like"
        const val FIRST_TASK_SEND_GIFT = "send_gift"
        const val FIRST_TASK_SIGN = "sign"
        const val FIRST_TASK_FOLLOW_USER = "follow_user"
        const val FIRST_TASK_FOLLOW_CIRCLE = "follow_circle"
    }
}
