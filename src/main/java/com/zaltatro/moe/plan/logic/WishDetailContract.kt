/*
 * Declares the view and presenter pair for the plan detail screen: the presenter loads data and
 * handles actions, and the view shows the results.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.plan.entity.WishDetailEntity

/**
 * 计划详情 MVP Contract
 */
interface WishDetailContract {
    
    /**
     * All four methods are called back by the presenter once a request finishes.
     */
    interface WishDetailView {
        fun showWishDetail(wishDetail: WishDetailEntity)
        fun showCollected(collected: Boolean)
        fun startVideo(url: String)
        fun showSupportProgress(wishDetail: WishDetailEntity)
    }
    
    /**
     * getWishDetail and canOperate depend on detail data already loaded by loadWishDetail or
     * loadSupportProgress.
     */
    interface Presenter {
        fun loadWishDetail()
        fun toggleCollected(isCollected: Boolean)
        fun playVideo(video: Post.VideoEntity)
        fun loadSupportProgress()
        fun getWishDetail(): WishDetailEntity?
        fun canOperate(): Boolean
        fun release()
    }
}
