/*
 * Creates payment orders for rewarding a plan and reports them to the view. sendRewardCoin goes
 * through AlipayCreateUseCase and sendRewardGift through WechatCreateUseCase; both post planId,
 * amount and rewardId to the same OrderApi service. When no share entity is passed in,
 * construction starts a silent plan detail load that fills it in, so getShareEntity returns null
 * until that request succeeds.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.ReturnProductRequest
import com.zaltatro.moe.order.usecase.AlipayCreateUseCase
import com.zaltatro.moe.order.usecase.WechatCreateUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishShareEntity

class WishRewardPresenterImpl constructor(
        private val planId: String,
        private var shareEntity: WishShareEntity?,
        private var listener: WishRewardContract.WishRewardView?,
        private var loadingView: LoadingView?,
        private var errorView: TitleCallback?
) : WishRewardContract.WishRewardPresenter {

    /**
     * Created without synchronization on the first payment request, then shared by both payment
     * use cases.
     */
    private val api by lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(OrderApi::class.java)
    }

    private var giftApi: WechatCreateUseCase? = null

    private var coinApi: AlipayCreateUseCase? = null

    private var planApi: WishDetailUseCase? = null

    init {
        if (shareEntity == null) {
            loadPlan()
        }
    }

    override fun getShareEntity() = shareEntity

    override fun sendRewardCoin(rewardId: String, amount: Float) {
        // Each use case is created once and reused for later rewards.
        if (coinApi == null) {
            coinApi = AlipayCreateUseCase(api)
        }

        coinApi?.execute(
                ObserverHelper
                        .observeData(loadingView , errorView) {
                            // The response's orderId and requestParams go straight to the view,
                            // and the type of requestParams decides which showRewardSuccess
                            // overload runs.
                            listener?.showRewardSuccess(it.orderId , it.requestParams)
                        } ,
                ReturnProductRequest(planId , amount , rewardId)
        )
    }

    override fun sendRewardGift(rewardId: String, amount: Float) {
        if (giftApi == null) {
            giftApi = WechatCreateUseCase(api)
        }

        giftApi?.execute(
                ObserverHelper
                        .observeData(loadingView , errorView) {
                            // A response without request parameters is reported through the error
                            // title instead of as a success.
                            if (it.requestParams == null) {
                                errorView?.setTitleText("啊哦，服务器开了会小差")
                            } else {
                                listener?.showRewardSuccess(it.orderId , it.requestParams)
                            }
                        } ,
                ReturnProductRequest(planId , amount , rewardId)
        )
    }

    private fun loadPlan() {
        if (planApi == null) {
            val apiClient = RetrofitApiClient.getInstance()
            planApi = WishDetailUseCase(apiClient.createService(PlanApi::class.java))
        }

        planApi?.execute(
                ObserverHelper
                        .observeRaw(null , null) {
                            it.data?.also { detail -> shareEntity = WishShareEntity.CREATOR.fromWishDetail(detail) }
                        } ,
                WishDetailUseCase.Params(planId)
        )
    }
}
