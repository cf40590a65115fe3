/*
 * Fetches one train's detail through PlanApi.getReturnImgDetail, keyed by train_id, and returns
 * the WishPhotoDetailEntity wrapper unchanged.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import io.reactivex.Observable

class TrainDetailUseCase(private val api: PlanApi)
    : BaseUseCase<ResponseWrapper<WishPhotoDetailEntity>, TrainDetailUseCase.Params>() {

    class Params(val id: String, val editing: Boolean = false)

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<WishPhotoDetailEntity>> {
        val query = mutableMapOf<String, Any>("train_id" to params.id)
        /**
         * is_edit=1 is sent only when editing; with the default false the key is left out rather
         * than sent as 0.
         */
        if (params.editing) {
            query.put("is_edit", 1)
        }
        return api.getReturnImgDetail(query)
    }
}
