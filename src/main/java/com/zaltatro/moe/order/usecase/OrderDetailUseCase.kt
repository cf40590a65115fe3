/*
 * Fetches one order's status, including whether it is paid, by passing the id held in
 * OrderIdParams to OrderApi.getOrderMessage.
 */
package com.zaltatro.moe.order.usecase

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.OrderStatusEntity

import io.reactivex.Observable

class OrderDetailUseCase(private val api: OrderApi) : BaseUseCase<ResponseWrapper<OrderStatusEntity>, OrderDetailUseCase.OrderIdParams>() {
    override fun buildObservable(params: OrderIdParams): Observable<ResponseWrapper<OrderStatusEntity>> {
        return api.getOrderMessage(params.orderId);
    }

    /**
     * Wraps the order id so that it fits the base use case's single params type.
     */
    class OrderIdParams(val orderId: String);
}
