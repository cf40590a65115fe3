package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.PlanEntity2

/**
 * Contract describing the wish-photo detail feature: a presenter handles business logic and a view
 * renders the state.
 */
interface WishPhotoDetailContract {

    /**
     * isCollected passed to toggleCollect is the state before the toggle; on success the presenter
     * stores and shows the inverse.
     */
    interface WishPhotoDetailPresenter {

        fun setDetail(detail: PlanEntity2?)

        fun getDetail(): PlanEntity2?

        fun load()

        fun toggleCollect(isCollected: Boolean)

        fun release()
    }

    interface WishPhotoDetailView {

        fun showWishPhotoDetail(detail: PlanEntity2)

        fun showCollected(collected: Boolean , collectCount: Long)
    }
}
