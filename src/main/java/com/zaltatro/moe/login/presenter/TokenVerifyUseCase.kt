/*
 * Builds the token-and-code check as one flat map of user id, business id, the RSA-encrypted token
 * and code, and the common request params. No separate signed map is built;
 * MobileCodeApi.checkMobileCode receives only this map.
 */
package com.zaltatro.moe.login.presenter

import com.zaltatro.common.login.RequestSigner
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.login.api.MobileCodeApi

import io.reactivex.Observable

class TokenVerifyUseCase(private val api: MobileCodeApi) : BaseUseCase<ApiResponse<Any>, TokenVerifyUseCase.TokenVerifyParams>() {

    override fun buildObservable(params: TokenVerifyParams): Observable<ApiResponse<Any>> {
        val commonParams = RequestSigner.commonParams(true)
        val clientTime = RequestSigner.currentTimeSeconds()
        // Overwrites any clienttime already in commonParams, so the value sent equals the one used
        // for encryption.
        commonParams["clienttime"] = clientTime
        // token and code are encrypted with the same client time that is sent along
        val putParams = mutableMapOf<String, Any?>().apply {
            put("userid", params.userId)
            put("businessid", params.businessId)
            put("p", RequestSigner.rsaEncryptJson(mapOf("token" to params.token), clientTime))
            put("p_code", RequestSigner.rsaEncryptJson(mapOf("code" to params.code), clientTime))
            // Common params are added last, so a common param with a colliding key would replace
            // the entries above.
            putAll(commonParams)
        }
        return api.checkMobileCode(putParams)
    }


    class TokenVerifyParams(
            val businessId: Int,
            val userId: String,
            val code: String,
            val token: String
    )
}
