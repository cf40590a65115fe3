/*
 * Actions a vote row reports: a vote for a plan's topic, or a tap on a user.
 */
package com.zaltatro.moe.plan.adapter

import com.zaltatro.moe.plan.entity.PlanEntity

interface PlanVoteCallback {
    fun onVote(vh: PlanVoteViewHolder, planEntity: PlanEntity, topicIndex: Int)

    fun onUserClick(userId: String)
}
