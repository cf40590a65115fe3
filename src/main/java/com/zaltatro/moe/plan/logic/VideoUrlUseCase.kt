/*
 * Resolves a train video address: buildObservable calls PlanApi.getTrainVideoUrl with the plan id
 * and hash, and LocationMapper turns the raw Retrofit response into the address string emitted to
 * subscribers.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Response

class VideoUrlUseCase(private val api: PlanApi)
    : BaseUseCase<String, VideoUrlUseCase.Params>() {

    // Takes the video address from the LOCATION header of the raw response
    object LocationMapper : Function<Response<String>, String> {
        override fun apply(t: Response<String>): String {
            return extractLocation(t)
        }

        private fun extractLocation(response: Response<String>): String {
            // The header is read from the raw OkHttp response; if it is absent, !! throws and the
            // stream ends with that error.
            return response.raw().header("LOCATION")!!
        }
    }

    class Params(val planId: String, val hash: String)

    override fun buildObservable(params: Params)
            : Observable<String> {
        return api.getTrainVideoUrl(params.planId, params.hash).map(LocationMapper)
    }
}
