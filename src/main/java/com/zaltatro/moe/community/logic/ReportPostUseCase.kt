/*
 * Sends a request to CommunityApi.appeal with a post id and a reason. The request map goes through
 * ApiSigner.addSignature first.
 */
package com.zaltatro.moe.community.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.community.api.CommunityApi
import io.reactivex.Observable

class ReportPostUseCase(private val api: CommunityApi) : BaseUseCase<ResponseWrapper<Any>, ReportPostUseCase.ReportPostParams>() {

    class ReportPostParams(val postId: Int, val reason: String)

    override fun buildObservable(params: ReportPostParams): Observable<ResponseWrapper<Any>> {
        val valueMap = LinkedHashMap<String, String>()
        /**
         * The numeric id is sent as its decimal string, so 42 becomes "42". post_id is inserted
         * before reason.
         */
        valueMap["post_id"] = params.postId.toString()
        valueMap["reason"] = params.reason

        return api.appeal(ApiSigner.addSignature(valueMap))
    }
}
