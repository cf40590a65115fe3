/*
 * Paged list of plan work entries from Gson, adding the total count and an optional vote message.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

class PlanWorkListResponse : ListResult<PlanWorkEntry>() {
    @SerializedName("count")
    private var count: Int = 0

    @SerializedName("vote_msg")
    private var voteMsg: VoteMsg? = null

    fun getCount(): Int {
        return count
    }

    fun getVoteMsg(): VoteMsg? {
        return voteMsg
    }

    class VoteMsg {
        @SerializedName("img_cnt")
        var imgCnt: Int = 0
            private set
        /**
         * This field has no getter, so it is only filled by Gson and never read here.
         */
        @SerializedName("macar")
        private var macar: Float = 0.toFloat()
    }
}
