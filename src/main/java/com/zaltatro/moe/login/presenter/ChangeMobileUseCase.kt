/*
 * Builds the change-mobile request from a query map and a VerifyData header. The query map holds
 * the platform, user id and token, plus the old number and its code when both are given. The
 * header carries the new number and code. The map goes to MobileCodeApi.updateMobile both raw and
 * through RequestSigner.signedParams, and that call's Observable is returned.
 */
package com.zaltatro.moe.login.presenter

import com.zaltatro.common.login.RequestSigner
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.login.api.MobileCodeApi

import io.reactivex.Observable

class ChangeMobileUseCase(private val api: MobileCodeApi) : BaseUseCase<ApiResponse<Any>, ChangeMobileUseCase.ChangeMobileParams>() {

    override fun buildObservable(params: ChangeMobileParams): Observable<ApiResponse<Any>> {
        val queryParams = mutableMapOf<String, Any>().apply {
            put("plat", 1)
            put("userid", params.userId)
            put("token", params.token)
            // The old number and code are sent only as a pair: if either is null or empty, neither
            // is added.
            if (!params.oldCode.isNullOrEmpty() && !params.oldMobile.isNullOrEmpty()) {
                put("old_mobile", params.oldMobile)
                put("old_code", params.oldCode)
            }
        }

        // For mobile "m1" and code "c9" this yields "mobile=m1;code=c9", which stays out of the
        // signed map.
        val verifyData = String.format("mobile=%s;code=%s", params.mobile, params.code)
        val headMap = mapOf("VerifyData" to verifyData)

        return api.updateMobile(RequestSigner.signedParams(queryParams), queryParams, headMap)
    }

    class ChangeMobileParams(
            val userId: String,
            val token: String,
            val mobile: String,
            val code: String,
            val oldMobile: String?,
            val oldCode: String?
    )
}
