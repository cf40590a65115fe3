/*
 * Runs a plan image purchase for the wish-buy view: buy picks whole-set or per-image parameters,
 * executes them on one BuyPlanImagesUseCase and passes the result to the view, while cancel stops
 * that use case and detaches the view.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.plan.api.PlanApi

open class BuyPlanPresenter(api: PlanApi, view: WishBuyContract.WishBuyView?, userInfo: LoadingView?, sessionInfo: TitleCallback?) : WishBuyContract.WishBuyPresenter {

    private val planApi = api
    private var view: WishBuyContract.WishBuyView? = view
    /**
     * Created on the first buy and reused by every later call.
     */
    private var useCase: BuyPlanImagesUseCase? = null
    private val userInfo = userInfo
    private val sessionInfo = sessionInfo

    override fun buy(planId: String, fullSet: Boolean, imageIds: Collection<String>) {
        if (useCase == null) {
            useCase = BuyPlanImagesUseCase(planApi)
        }
        val params = if (fullSet)
            BuyPlanImagesUseCase.BuyParams.of(planId) else BuyPlanImagesUseCase.BuyParams.ofImages(planId, imageIds)
        useCase?.execute(ObserverHelper.observeData(userInfo, sessionInfo) {
            it.setIdsWithFlag(fullSet, imageIds)
            view?.showBuySuccess(planId, it)
        }, params)
    }

    override fun cancel() {
        useCase?.cancel()
        // With the view cleared, any result that still arrives skips showBuySuccess.
        view = null
    }
}
