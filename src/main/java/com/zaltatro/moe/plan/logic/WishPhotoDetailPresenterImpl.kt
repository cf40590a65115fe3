/*
 * Loads a plan's photo detail and toggles its collected state. load fetches the detail by planId,
 * shows it and keeps it, so getDetail returns it afterwards; setDetail can also supply one
 * directly. toggleCollect sends a request built from the current state. On success it flips the
 * flag on the kept detail and refreshes the view. release cancels both use cases and drops the
 * views.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.request.CollectUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity

class WishPhotoDetailPresenterImpl(
        private val planId: String,
        private val api: PlanApi,
        private var view: WishPhotoDetailContract.WishPhotoDetailView?,
        private var loadingView: LoadingView?,
        private var collectLoadingView: LoadingView?,
        private var errorView: StatusView?,
        private var toastView: TitleCallback?
) : WishPhotoDetailContract.WishPhotoDetailPresenter {

    private var detail: WishPhotoDetailEntity? = null

    private var collectUseCase: CollectUseCase? = null

    private var detailLoader: TrainDetailUseCase? = null

    override fun setDetail(detail: WishPhotoDetailEntity?) {
        this.detail = detail
    }

    override fun getDetail() = detail

    /**
     * isCollected is the state before the toggle, and on success the new state is its negation:
     * passing true leaves the plan shown as not collected.
     */
    override fun toggleCollect(isCollected: Boolean) {
        if (collectUseCase == null) {
            val apiClient = RetrofitApiClient.getInstance()
            collectUseCase = CollectUseCase(apiClient.createService(CommentApi::class.java))
        }

        collectUseCase?.execute(
                ObserverHelper
                        .observeResult(collectLoadingView , toastView) {
                            val hasCollected = !isCollected
                            getDetail()?.setCollected(hasCollected)
                            // Without a kept detail, the count shown is 0.
                            view?.showCollected(hasCollected , getDetail()?.collectCount ?: 0)
                            if (hasCollected) {
                                toastView?.setTitleText("已经放到收藏夹了")
                            } else {
                                toastView?.setTitleText("取消收藏成功")
                            }
                        } ,
                CollectUseCase.CollectParams.create(isCollected , 2 , planId)
        )
    }

    override fun load() {
        if (detailLoader == null) {
            detailLoader = TrainDetailUseCase(api)
        }

        detailLoader?.execute(
                ObserverHelper
                        .observeDataWithToast(loadingView ,
                                errorView) {
                            // The view is updated before the detail is stored, so getDetail still
                            // returns the previous value during showWishPhotoDetail.
                            view?.showWishPhotoDetail(it)
                            setDetail(it)
                        } ,
                TrainDetailUseCase.Params(planId)
        )
    }

    override fun release() {
        detailLoader?.cancel()
        collectUseCase?.cancel()
        // Hidden here because, once the reference is nulled, no later callback can reach it.
        collectLoadingView?.hide()
        loadingView = null
        collectLoadingView = null
        errorView = null
        view = null
        toastView = null
    }
}
