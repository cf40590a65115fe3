/*
 * Fetches the gift list and takes no parameters; buildObservable returns PlanApi.getGiftList
 * unchanged, so subscribers see its ResponseWrapper, failure status included, with no mapping.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.GiftEntity
import io.reactivex.Observable

class PlanCategoryUseCase(private val api: PlanApi)
    : ObserverUseCase<ResponseWrapper<List<GiftEntity>>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams)
            : Observable<ResponseWrapper<List<GiftEntity>>> {
        return api.getGiftList()
    }
}
