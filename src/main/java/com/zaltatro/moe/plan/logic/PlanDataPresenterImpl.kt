/*
 * Loads the gift list for a view and submits a gift reply, keeping one submission in flight at a
 * time. loadPlanList hands the list to the view and then prefetches each item's animated image
 * into the disk cache. submitPlan checks the submitting flag and the required fields, then shows
 * submitCallback during the request. On success it stores the returned money entity and passes it
 * to the view; failures go to failureCallback. release cancels both use cases and drops them, so
 * the next call builds new ones.
 */
package com.zaltatro.moe.plan.logic

import com.facebook.imagepipeline.request.ImageRequest
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.base.utils.image.ImageRequestUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.GiftEntity
import com.zaltatro.moe.plan.entity.ReplyTarget
import com.zaltatro.moe.user.MoeUserDao

/**
 * 列表加载与提交 Presenter
 */
class PlanDataPresenterImpl(
        private var view: PlanDataContract.PlanDataView?,
        private var loadingCallback: LoadingView?,
        private var submitCallback: LoadingView?,
    private var messageCallback: StatusView?,
    private var failureCallback: TitleCallback?
) : PlanDataContract.PlanDataPresenter {

    private var planUseCase: PlanCategoryUseCase? = null
    private var sendGiftUseCase: SendGiftUseCase? = null
    private var submitting = false
    /**
     * Created eagerly with the presenter, unlike the lazily built use cases that share it.
     */
    private val planApi: PlanApi = RetrofitApiClient.getInstance().createService(PlanApi::class.java)

    override fun loadPlanList() {
        if (planUseCase == null) planUseCase = PlanCategoryUseCase(planApi)
        planUseCase?.execute(
            ObserverHelper.observeDataWithToast(
                loadingCallback,
                messageCallback
            ) { list: List<GiftEntity>? ->
                view?.onPlanListLoaded(list)
                prefetchImages(list)
            }
        )
    }

    private fun prefetchImages(list: List<GiftEntity>?) {
        if (list.isNullOrEmpty()) return
        for (item in list) {
            // Items with a null gifGiftUrl or a null or empty url are skipped rather than ending
            // the loop; a null or empty list returns before it.
            val url = item.gifGiftUrl?.url ?: continue
            if (url.isEmpty()) continue
            ImageRequestUtils.prefetchToDiskCache(ImageRequest.fromUri(url))
        }
    }

    override fun submitPlan(param: ReplyTarget) {
        // A second call while a request is pending is ignored, not queued.
        if (submitting) return
        // A missing or empty remark or objectId returns before submitting is set, so later calls
        // are not blocked.
        val text = param.remark.takeUnless { it.isNullOrEmpty() } ?: return
        val objId = param.objectId.takeUnless { it.isNullOrEmpty() } ?: return
        if (sendGiftUseCase == null) sendGiftUseCase = SendGiftUseCase(planApi)
        submitting = true
        sendGiftUseCase?.execute(
            object : DefaultObserver<ResponseWrapper<MoneyEntity>>() {
                override fun onStart() {
                    submitCallback?.show()
                }

                override fun onNext(value: ResponseWrapper<MoneyEntity>) {
                    handleResult(value)
                }

                override fun onError(e: Throwable) {
                    submitCallback?.hide()
                    failureCallback?.setTitleText(ErrorMessages.getErrorMessage(e))
                    // Both terminal paths clear the flag; without this a failed request would
                    // block every later submitPlan.
                    submitting = false
                }

                private fun handleResult(t: ResponseWrapper<MoneyEntity>) {
                    submitCallback?.hide()
                    if (t.isSuccess()) {
                        MoeUserDao.setMoneyEntity(t.data)
                        view?.onMoneyLoaded(t.data)
                    } else {
                        failureCallback?.setTitleText(ErrorMessages.getErrorMessage(t))
                    }
                    submitting = false
                }
            },
            SendGiftUseCase.SendGiftParams(
                text,
                param.sortType,
                objId,
                param.objectType,
                param.toUserId
            )
        )
    }

    override fun release() {
        sendGiftUseCase?.cancel()
        planUseCase?.cancel()
        planUseCase = null
        sendGiftUseCase = null
        // Cleared so a request cancelled here does not leave submitPlan blocked.
        submitting = false
    }
}
