/*
 * Retrofit interface with one GET request for a plan's detail, sending trainId and isRec as query
 * parameters and returning an RxJava Observable.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.plan.entity.PlanPickDetailEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Plan 详情接口
 */
interface PlanDetailApi {
    @GET("train/train_detail/")
    fun getPlanDetail(@Query("train_id") trainId: String, @Query("is_rec") isRec: String): Observable<ResponseWrapper<PlanPickDetailEntity>>
}
