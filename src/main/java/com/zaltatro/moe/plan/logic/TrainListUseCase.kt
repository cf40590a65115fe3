/*
 * Pages through the supporters of one train with PlanApi.listSupporters and returns the
 * SupporterListResult wrapper unchanged.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.SupporterListResult
import io.reactivex.Observable

class TrainListUseCase(
        private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<SupporterListResult>, TrainListUseCase.Params>() {

    class Params(val pageIndex: Int, val pageSize: Int, val orderType: Int, val trainId: String)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<SupporterListResult>> {
        /**
         * Every field is always sent, so callers must supply a train id and an order type for each
         * page; nothing is left out or defaulted.
         */
        val query = mutableMapOf(
                "page_index" to params.pageIndex,
                "page_size" to params.pageSize,
                "order_type" to params.orderType,
                "train_id" to params.trainId
        )
        return api.listSupporters(query)
    }
}
