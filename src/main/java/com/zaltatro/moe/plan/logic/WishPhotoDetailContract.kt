package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity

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

        fun setDetail(detail: WishPhotoDetailEntity?)

        fun getDetail(): WishPhotoDetailEntity?

        fun load()

        fun toggleCollect(isCollected: Boolean)

        fun release()
    }

    interface WishPhotoDetailView {

        fun showWishPhotoDetail(detail: WishPhotoDetailEntity)

        fun showCollected(collected: Boolean , collectCount: Long)
    }
}
