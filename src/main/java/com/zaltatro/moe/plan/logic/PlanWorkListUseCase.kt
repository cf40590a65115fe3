/*
 * Requests one page of the user's supporting works for a given tab. The page index, size and tab
 * type are sent as a plain map to PlanApi.listMyTrain, without the token step the other plan use
 * cases use.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import io.reactivex.Observable

/**
 * 应援作品列表 UseCase
 */
class PlanWorkListUseCase(
    private val api: PlanApi
) : BaseUseCase<ResponseWrapper<ListResult<PlanWorkEntity>>, PlanWorkListUseCase.PageParams>() {
    
    /**
     * Fields map one to one onto page_index, page_size and tab_type in the request.
     */
    class PageParams(
        val index: Int,
        val size: Int,
        val tab_type: Int
    )
    
    override fun buildObservable(params: PageParams): Observable<ResponseWrapper<ListResult<PlanWorkEntity>>> {
        val map = mutableMapOf<String, Any>()
        map["page_index"] = params.index
        map["page_size"] = params.size
        map["tab_type"] = params.tab_type
        return api.listMyTrain(map)
    }
}
