/*
 * Loads a plan's reward settings once and, when autoLoad is set, follows with its photo detail.
 * load caches the settings in detail, so later calls redisplay them without a request. loadPhotos
 * then fetches photo detail and prices it before handing it to the listener. Both requests report
 * progress and errors through loadingView and errorView. release cancels both use cases and drops
 * every view, so later callbacks reach nothing.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.RewardSettings

class PlanDetailPresenter constructor(
        private val planId: String,
        private val autoLoad: Boolean,
        private var listener: PlanDetailContract.PlanDetailView?,
        private var loadingView: LoadingView?,
        private var errorView: StatusView?
) {

    /**
     * photoLoader reads api during construction, so the service is created along with the
     * presenter rather than on a later call.
     */
    private val api by lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(PlanApi::class.java)
    }

    private val photoLoader = PlanInfoUseCase(api)

    private var detailLoader: TrainDetailUseCase? = null

    private var detail: RewardSettings? = null

    fun load() {
        // Cached settings skip the network, so only the first load issues a request.
        val plan = detail
        if (plan != null) {
            listener?.showPlanDetail(plan)
            if (autoLoad)
                loadPhotos()
        } else {
            photoLoader.execute(
                    ObserverHelper
                            .observeDataWithToast(loadingView , errorView) {
                                detail = it
                                listener?.showPlanDetail(it)
                                if (autoLoad)
                                    loadPhotos()
                            } ,
                    PlanInfoUseCase.Params(planId)
            )
        }
    }

    private fun loadPhotos() {
        // The use case is created on the first call and reused, so release has a single instance
        // to cancel.
        if (detailLoader == null) {
            detailLoader = TrainDetailUseCase(api)
        }
        detailLoader?.execute(
                ObserverHelper
                        .observeDataWithToast(loadingView , errorView) {
                            if (it.isFee()) {
                                if (it.returnImages?.any { photo -> photo.isFree } != true) {
                                    // 付费且没有免费图片时直接展示
                                    listener?.showPhotoDetail(it)
                                    return@observeDataWithToast
                                }
                            }

                            // 对图片进行价值设置
                            // 需要对图片数量进行一次统计
                            it.setFee(true)
                            // Worked example: with five images, indices 0 to 2 stay unpriced,
                            // indices 3 and 4 get price 1, and fullPrice becomes 2.0. With three
                            // or fewer images the loop is empty and fullPrice keeps its value.
                            it.returnImages?.also { imageList ->
                                for (i in 3 until imageList.size) {
                                    imageList[i].price = 1f
                                }

                                if (imageList.size > 3) {
                                    it.fullPrice = 1 * 1f * (imageList.size - 3)
                                }
                            }
                            listener?.showPhotoDetail(it)
                        } ,
                TrainDetailUseCase.Params(planId , true)
        )
    }

    fun release() {
        detailLoader?.cancel()
        photoLoader.cancel()
        loadingView = null
        errorView = null
        listener = null
    }
}
