/*
 * Runs PlanApi.getReturnImgConf for one id as a BaseUseCase, so callers execute it with
 * Params(id); the RewardSettings response is passed on without any change.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.RewardSettings
import io.reactivex.Observable

class PlanInfoUseCase(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<RewardSettings>, PlanInfoUseCase.Params>() {

    class Params(val id: String)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<RewardSettings>> {
        return api.getReturnImgConf(params.id)
    }
}
