/*
 * Runs PlanApi.getPreSupport for one plan id as a BaseUseCase, so callers execute it with
 * Params(planId); the SupporterInfo response is passed on without any change.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.SupporterInfo
import io.reactivex.Observable

class PlanDetailUseCase(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<SupporterInfo>, PlanDetailUseCase.Params>() {

    class Params(val planId: String)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<SupporterInfo>> {
        return api.getPreSupport(params.planId)
    }
}
