/*
 * Default vote callback. onVote tracks the chosen topic's id, forwards the vote to votePresenter
 * when one is set, then animates the holder's progress. onUserClick tracks the tap before opening
 * the user's page. voteWithAnim is shared with subclasses so they can animate without forwarding
 * the vote.
 */
package com.zaltatro.moe.plan.adapter

import android.content.Context
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.logic.PlanVoteContract

open class PlanVotePresenter(val context: Context, protected var votePresenter: PlanVoteContract.VotePresenter?) : PlanVoteCallback {

    open override fun onUserClick(userId: String) {
        StatsReporter.trackUserClick20038(userId)
        AppNavigator.openVisitorPageById(context, userId)
    }

    override fun onVote(vh: PlanVoteViewHolder, planEntity: PlanEntity, topicIndex: Int) {
        val trainId = planEntity.trainId
        var topic_id: String? = null
        // Index 2 picks topic2, anything else picks topic1, and a missing topic tracks a null id.
        if (topicIndex == 2) {
            val topic2 = planEntity.topic2
            if (topic2 != null)
                topic_id = topic2.id
        } else {
            val topic1 = planEntity.topic1
            if (topic1 != null)
                topic_id = topic1.id
        }
        StatsReporter.trackXxidIvar1Click20034(trainId, topic_id)
        if (votePresenter != null)
            votePresenter!!.vote(planEntity, topicIndex)
        voteWithAnim(vh, planEntity, topicIndex)
    }

    /**
     * With isLeft2Right true, it adds the vote to plan's own counts and shows topic1Vote /
     * totalVote. With false, plan is untouched and the pending vote is added only to the ratio.
     * Example: topic1Vote 3 and totalVote 9 give 4/10 = 0.4 for a vote on topic 1, and 3/10 = 0.3
     * for a vote on topic 2. The 0.5 fallback applies only when the total works out to zero.
     */
    protected fun voteWithAnim(vh: PlanVoteViewHolder, plan: PlanEntity, topicIndex: Int, isLeft2Right: Boolean = false) {
        if (isLeft2Right) {
            if (topicIndex == 1) {
                plan.topic1Vote = plan.topic1Vote + 1
            } else if (topicIndex == 2) {
                plan.topic2Vote = plan.topic2Vote + 1
            }
            plan.totalVote = plan.totalVote + 1
            val total = plan.totalVote
            vh.setProgressAnimated(topicIndex == 2, total.takeIf { it != 0 }?.let { plan.topic1Vote * 1f / total } ?: 0.5f)
        } else {
            val total = plan.totalVote + 1
            val topic1Vote = plan.topic1Vote
            vh.setProgressAnimated(topicIndex == 2, total.takeIf { it != 0 }?.let { (if (topicIndex == 1) topic1Vote + 1 else topic1Vote) * 1f / total } ?: 0.5f)
        }
    }
}
