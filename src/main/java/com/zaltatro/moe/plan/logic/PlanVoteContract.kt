/*
 * Pairs a presenter that reads the vote balance and sends votes with a view that receives each
 * vote's success or status-coded error.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.PlanEntity

/**
 * 投票相关 Contract
 */
interface PlanVoteContract {
    interface VotePresenter {
        fun refreshMoney()
        fun vote(plan: PlanEntity, index: Int)
        fun canVote(): Boolean
        fun isVoting(): Boolean
        fun release()
    }

    interface VoteView {
        fun onVoteSuccess(plan: PlanEntity, index: Int)
        fun onVoteError(plan: PlanEntity, statusCode: Int, message: String?)
    }
}
