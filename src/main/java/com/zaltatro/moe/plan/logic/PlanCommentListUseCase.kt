/*
 * Requests one page of PlanApi.listBuyImg results for a single object, turning Params into
 * page_index, page_size and obj_id query values and returning the wrapped PlanWorkListResponse
 * unmapped.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.PlanWorkListResponse
import io.reactivex.Observable

class PlanCommentListUseCase(
        private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<PlanWorkListResponse>, PlanCommentListUseCase.Params>() {


    class Params(val pageIndex: Int, val pageSize: Int, val objId: String)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<PlanWorkListResponse>> {
        /**
         * All three keys are always sent, since objId is non-null by type.
         */
        val query = mutableMapOf(
                "page_index" to params.pageIndex,
                "page_size" to params.pageSize,
                "obj_id" to params.objId
        )
        return api.listBuyImg(query)
    }
}
