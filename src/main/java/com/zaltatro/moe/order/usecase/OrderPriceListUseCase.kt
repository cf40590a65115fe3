/*
 * Parameterless use case that loads the order price list. It ignores the NoParams argument and
 * always queries source 1, so callers cannot request any other source through it.
 */
package com.zaltatro.moe.order.usecase

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.PriceEntity

import io.reactivex.Observable

class OrderPriceListUseCase(private val api: OrderApi) : ObserverUseCase<ResponseWrapper<List<PriceEntity>>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<List<PriceEntity>>> {
        return api.getPriceList(1)
    }
}
