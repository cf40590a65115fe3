/*
 * Runs PlanApi.getCollectTrainDetail for one id as a BaseUseCase, so callers execute it with
 * Params(id); the WishDetailEntity response is passed on without any change.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishDetailEntity
import io.reactivex.Observable

class WishDetailUseCase(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<WishDetailEntity>, WishDetailUseCase.Params>() {
    class Params(val id: String)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<WishDetailEntity>> {
        return api.getCollectTrainDetail(params.id)
    }
}
