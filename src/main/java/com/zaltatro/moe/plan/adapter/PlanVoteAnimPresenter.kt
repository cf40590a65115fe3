/*
 * Vote callback that tracks the click with the chosen topic's id, updates the holder's progress,
 * then plays a swipe animation over the recycler view. Unlike the base onVote, it never calls
 * votePresenter.vote. It only asks isVoting and canVote to decide whether to refuse, and sends a
 * refusal to the VoteView. The CoverSwipeAnimator is built on the first allowed vote and reused
 * afterwards.
 */
package com.zaltatro.moe.plan.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.logic.PlanVoteContract
import com.zaltatro.moe.plan.util.CoverSwipeAnimator

class PlanVoteAnimPresenter(
        context: Context,
        votePresenter: PlanVoteContract.VotePresenter?,
        private val recyclerView: RecyclerView,
        private val anchorView: View?,
        listener: PlanVoteContract.VoteView?) : PlanVotePresenter(context, votePresenter) {
    private val listener: PlanVoteContract.VoteView?

    private var animator: CoverSwipeAnimator? = null

    init {
        this.listener = listener
    }

    /**
     * Overrides the base to open the visitor page without the base's tracking event.
     */
    override fun onUserClick(userId: String) {
        AppNavigator.openVisitorPageById(context, userId)
    }

    override fun onVote(vh: PlanVoteViewHolder, planEntity: PlanEntity, topicIndex: Int) {
        val trainId = planEntity.trainId
        var topicId: String? = null
        // Index 2 picks topic2 and any other value picks topic1. A missing topic leaves topicId
        // null for the tracking call.
        if (topicIndex == 2) {
            val topic2 = planEntity.topic2
            if (topic2 != null) {
                topicId = topic2.id
            }
        } else {
            val topic1 = planEntity.topic1
            if (topic1 != null) {
                topicId = topic1.id
            }
        }
        StatsReporter.trackXxidIvar1Click20027(trainId, topicId)
        val votePresenter = votePresenter
        // A vote is refused only while the vote presenter reports voting and canVote() is false; the
        // view then gets error 100057 and no animation plays.
        if (votePresenter != null && votePresenter.isVoting()) {
            if (!votePresenter.canVote()) {
                listener?.onVoteError(planEntity, 100057, "小圆饼不足")
                return
            }
        }
        // Uses the default isLeft2Right = false, so plan's counts stay unchanged. The shown ratio
        // already counts this vote.
        voteWithAnim(vh, planEntity, topicIndex)
        if (animator == null) {
            animator = CoverSwipeAnimator(recyclerView, anchorView)
        }
        if (animator != null) {
            // The swipe direction flag is true only for topic 2.
            animator!!.playSwipe(topicIndex == 2)
        }
    }

}
