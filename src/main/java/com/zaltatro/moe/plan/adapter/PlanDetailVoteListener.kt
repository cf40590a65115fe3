package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context

import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.logic.BaseVotePresenter
import com.zaltatro.moe.plan.logic.VoteResultHandler

/**
 * Presenter that also observes the lifecycle, so the vote logic it creates is released when the
 * owner is destroyed.
 */
class PlanDetailVoteListener(context: Context, lifecycle: Lifecycle) : PlanVotePresenter(context, null), LifecycleObserver {

    // holder that started the current vote; animated once the vote succeeds
    private var voteHolder: PlanVoteViewHolder? = null

    init {
        // Replaces the vote presenter passed as null to the parent; a successful vote then animates the
        // holder that started it.
        votePresenter = BaseVotePresenter(object : VoteResultHandler(context) {
            override fun onVoteSuccess(plan: PlanEntity, optType: Int) {
                super.onVoteSuccess(plan, optType)
                voteHolder?.run { voteWithAnim(this, plan, optType, true) }
            }
        }, null, ToastPresenter(context))
        lifecycle.addObserver(this)
    }

    override fun onVote(vh: PlanVoteViewHolder, planEntity: PlanEntity, optType: Int) {
        // Status 0 blocks voting with a toast, and the holder is not stored.
        if (planEntity.status == 0) {
            ToastUtils.show(context, "当前状态不能投票")
            return
        }
        // Only the latest holder is kept: if a second vote starts before the first succeeds, the
        // second holder gets the animation.
        voteHolder = vh
        votePresenter?.vote(planEntity, optType)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        votePresenter?.release()
    }
}
