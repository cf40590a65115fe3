/*
 * Extends the vote contract with a view that receives plan pages plus an end flag, and a presenter
 * notified of pick success.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.PlanEntity

interface PlanCallbacks {
    interface PlanListCallback : PlanVoteContract.VoteView {
        fun onPlanList(over: Boolean, plans: List<PlanEntity>?)
    }

    interface PlanActionCallback : PlanVoteContract.VotePresenter {
        override fun release()

        fun onSuccess(isPick: Boolean)
    }
}
