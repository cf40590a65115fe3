/*
 * Pages through PlanApi.listPlans: buildObservable always sends page index, size and status, adds
 * the class and order filters only when they are set, and returns the ListResult of PlanEntity
 * unchanged.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PlanEntity
import io.reactivex.Observable

class PlanListUseCase(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<ListResult<PlanEntity>>, PlanListUseCase.Params>() {

    // -1 means the filter is not sent
    class Params(val pageIndex: Int, val pageSize: Int, val status: Int, val classId: Int = -1, val orderType: Int = -1)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<ListResult<PlanEntity>>> {
        val query = mutableMapOf<String, Any>(
                "page_index" to params.pageIndex,
                "page_size" to params.pageSize,
                "status" to params.status
        )
        /**
         * Only -1 is skipped, so 0 is a real filter: Params(1, 20, 0) sends three keys, while
         * Params(1, 20, 0, classId = 0) also sends class_id=0.
         */
        if (params.classId != -1) {
            query.put("class_id", params.classId)
        }
        if (params.orderType != -1) {
            query.put("order_type", params.orderType)
        }
        return api.listPlans(query)
    }
}
