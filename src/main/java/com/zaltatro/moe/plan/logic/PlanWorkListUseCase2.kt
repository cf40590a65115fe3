/*
 * Pages through PlanApi.listTrain, building a query from Params and returning the ListResult of
 * PlanWorkEntity unchanged.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import io.reactivex.Observable

class PlanWorkListUseCase2(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<ListResult<PlanWorkEntity>>, PlanWorkListUseCase2.Params>() {

    class Params(val pageIndex: Int, val pageSize: Int, val status: Int)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<ListResult<PlanWorkEntity>>> {
        /**
         * Unlike PlanListUseCase there are no optional filters: page_index, page_size and status
         * are always sent, so Params(2, 10, 1) gives page_index=2, page_size=10 and status=1.
         */
        val query = mutableMapOf(
                "page_index" to params.pageIndex,
                "page_size" to params.pageSize,
                "status" to params.status
        )
        return api.listTrain(query)
    }
}
