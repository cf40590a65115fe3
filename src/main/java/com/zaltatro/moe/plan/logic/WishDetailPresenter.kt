/*
 * Presenter for one plan's detail screen, fixed to a single planId. It loads the detail and keeps
 * the latest copy in wishDetail, which canOperate and getWishDetail read. It toggles the favourite
 * state and fetches a video URL to play. Use cases are created on first use over one lazily made
 * PlanApi, except collecting, which uses CommentApi. release cancels the requests and drops every
 * view-side reference.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.request.CollectUseCase
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishDetailEntity

/**
 * 计划详情 Presenter
 */
class WishDetailPresenter(
    private val planId: String,
    private var view: WishDetailContract.WishDetailView?,
    private var loadTransformer: LoadingView?,
    private var collectTransformer: LoadingView?,
    private var errorHandler: StatusView?,
    private var toaster: TitleCallback?
) : WishDetailContract.Presenter {
    
    /**
     * The lazy delegate uses no locking, so the first access is expected on a single thread.
     */
    private val api: PlanApi by lazy(LazyThreadSafetyMode.NONE) { 
        RetrofitApiClient.getInstance().createService(PlanApi::class.java) 
    }
    
    private var detailUseCase: WishDetailUseCase? = null
    private var collectUseCase: CollectUseCase? = null
    private var videoUseCase: VideoUrlUseCase? = null
    /**
     * Stays null until a load succeeds, and while it is null canOperate returns false.
     */
    private var wishDetail: WishDetailEntity? = null
    
    override fun loadWishDetail() {
        if (detailUseCase == null) {
            detailUseCase = WishDetailUseCase(api)
        }
        detailUseCase?.execute(
            ObserverHelper.observeDataWithToast<WishDetailEntity>(loadTransformer, errorHandler) { data ->
                if (data.trainId.isNullOrEmpty()) {
                    errorHandler?.show("啊哦，服务器开了会小差")
                } else {
                    wishDetail = data
                    view?.showWishDetail(data)
                }
            },
            WishDetailUseCase.Params(planId)
        )
    }
    
    /**
     * isCollected is the current state. On success the new state is its inverse: for example, true
     * becomes false, the "removed" toast is shown and the cached detail is updated to match.
     */
    override fun toggleCollected(isCollected: Boolean) {
        if (collectUseCase == null) {
            collectUseCase = CollectUseCase(RetrofitApiClient.getInstance().createService(CommentApi::class.java))
        }
        collectUseCase?.execute(
            ObserverHelper.observeData<Any>(collectTransformer, toaster) {
                val collected = !isCollected
                view?.showCollected(collected)
                wishDetail?.isCollected = collected
                if (collected) {
                    toaster?.setTitleText("已经放到收藏夹了")
                } else {
                    toaster?.setTitleText("取消收藏成功")
                }
            },
            CollectUseCase.CollectParams.create(isCollected, 1, planId)
        )
    }
    
    override fun getWishDetail(): WishDetailEntity? = wishDetail
    
    /**
     * The callbacks reach the view only through these nullable fields, so clearing them silences
     * any result that arrives late.
     */
    override fun release() {
        collectUseCase?.cancel()
        detailUseCase?.cancel()
        videoUseCase?.cancel()
        collectTransformer?.hide()
        collectTransformer = null
        loadTransformer = null
        errorHandler = null
        view = null
        toaster = null
    }
    
    /**
     * With no cached detail this returns false without a toast. Status 4 shows a toast and returns
     * false; any other status returns true.
     */
    override fun canOperate(): Boolean {
        wishDetail?.let { detail ->
            if (detail.status == 4) {
                toaster?.setTitleText("正在审核中,不能操作")
                return false
            }
            return true
        }
        return false
    }
    
    override fun playVideo(video: Post.VideoEntity) {
        // Tracking runs before canOperate, so blocked taps are also counted.
        StatsReporter.trackXxidClick20068(planId)
        
        if (!canOperate()) {
            return
        }
        
        if (videoUseCase == null) {
            videoUseCase = VideoUrlUseCase(api)
        }
        // The collect loader is shared here. A null URL still starts playback with an empty
        // string, and a failure shows its mapped error message as a toast.
        videoUseCase?.execute(
            ObserverHelper.observeCallbacks<String>(
                collectTransformer,
                { entity -> view?.startVideo(entity ?: "") },
                { t -> toaster?.setTitleText(ErrorMessages.getErrorMessage(t)) }
            ),
            VideoUrlUseCase.Params(planId, video.hash)
        )
    }
    
    /**
     * Uses the same use case as loadWishDetail, but with no loader or error handler, so failures
     * are silent. It also skips the trainId check and caches whatever arrives.
     */
    override fun loadSupportProgress() {
        if (detailUseCase == null) {
            detailUseCase = WishDetailUseCase(api)
        }
        detailUseCase?.execute(
            ObserverHelper.observeDataWithToast<WishDetailEntity>(null, null) { data ->
                view?.showSupportProgress(data)
                wishDetail = data
            },
            WishDetailUseCase.Params(planId)
        )
    }
}
