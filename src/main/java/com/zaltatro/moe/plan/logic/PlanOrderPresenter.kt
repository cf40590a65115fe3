/*
 * Drives the order screen: it loads the price list, then creates an Alipay or WeChat payment order
 * for the chosen price and hands the order data to OrderContract.OrderView. Each use case is built
 * the first time it is needed and shares one lazily made OrderApi. The loading and toast callbacks
 * passed in report progress and errors. release cancels every request in flight and drops the use
 * cases, so a later call builds them again.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.AlipayOrderEntity
import com.zaltatro.moe.order.entity.CustomPriceEntity
import com.zaltatro.moe.order.entity.PriceEntity
import com.zaltatro.moe.order.entity.PriceRequest
import com.zaltatro.moe.order.entity.WechatOrderEntity
import com.zaltatro.moe.order.usecase.AlipayCreateUseCase
import com.zaltatro.moe.order.usecase.OrderPriceListUseCase
import com.zaltatro.moe.order.usecase.WechatCreateUseCase

/**
 * 计划订单 Presenter
 */
class PlanOrderPresenter(
    private var view: OrderContract.OrderView?,
    private var loadTransformer: LoadingView?,
    private var errorHandler: StatusView?,
    private var payTransformer: LoadingView?,
    private var toaster: TitleCallback?
) : OrderContract.OrderPresenter {
    
    /**
     * The lazy delegate uses no locking, so it is only sound while the presenter is first used
     * from a single thread.
     */
    private val orderApi: OrderApi by lazy(LazyThreadSafetyMode.NONE) { 
        RetrofitApiClient.getInstance().createService(OrderApi::class.java) 
    }
    
    /**
     * These three are null until first use and again after release; every entry point checks for
     * null and recreates before executing.
     */
    private var priceListUseCase: OrderPriceListUseCase? = null
    private var alipayUseCase: AlipayCreateUseCase? = null
    private var weChatPayUseCase: WechatCreateUseCase? = null
    
    override fun loadOrders() {
        if (priceListUseCase == null) {
            priceListUseCase = OrderPriceListUseCase(orderApi)
        }
        priceListUseCase?.execute(ObserverHelper.observeResultWithToast<List<PriceEntity>>(
            loadTransformer,
            errorHandler
        ) { list ->
            view?.onOrderListLoaded(list)
        })
    }
    
    override fun confirmOrder(priceEntity: PriceEntity) {
        // The click is tracked before the order exists, so it is counted even if creation later
        // fails.
        StatsReporter.trackValueTypeClick20126(priceEntity.money, "支付宝")
        
        if (alipayUseCase == null) {
            alipayUseCase = AlipayCreateUseCase(orderApi)
        }
        
        // A custom price is sent as a plain amount from its fee; any other price is sent by its
        // id.
        val params: PriceRequest = if (priceEntity is CustomPriceEntity) {
            PriceRequest.ofMoney(priceEntity.fee.toInt())
        } else {
            PriceRequest.ofPriceId(priceEntity.id)
        }
        
        alipayUseCase?.execute(
            ObserverHelper.observeResult<AlipayOrderEntity>(payTransformer, toaster) { entity ->
                view?.onOrderMessage(entity.orderId.orEmpty(), entity.requestParams.orEmpty())
            },
            params
        )
    }
    
    /**
     * Creates a WeChat payment order for the chosen price, building its request the same way as
     * the Alipay path in confirmOrder.
     */
    override fun cancelOrder(priceEntity: PriceEntity) {
        StatsReporter.trackValueTypeClick20126(priceEntity.money, "微信")
        
        if (weChatPayUseCase == null) {
            weChatPayUseCase = WechatCreateUseCase(orderApi)
        }
        
        val params: PriceRequest = if (priceEntity is CustomPriceEntity) {
            PriceRequest.ofMoney(priceEntity.fee.toInt())
        } else {
            PriceRequest.ofPriceId(priceEntity.id)
        }
        
        weChatPayUseCase?.execute(
            ObserverHelper.observeResult<WechatOrderEntity>(payTransformer, toaster) { entity ->
                if (entity.requestParams == null) {
                    toaster?.setTitleText("啊哦，服务器开了会小差")
                } else {
                    view?.onOrderDetailLoaded(entity.orderId.orEmpty(), entity.requestParams!!)
                }
            },
            params
        )
    }
    
    /**
     * Hiding the pay loader first clears any spinner left by a cancelled payment request.
     */
    override fun release() {
        payTransformer?.hide()
        priceListUseCase?.cancel()
        weChatPayUseCase?.cancel()
        alipayUseCase?.cancel()
        priceListUseCase = null
        weChatPayUseCase = null
        alipayUseCase = null
    }
}
