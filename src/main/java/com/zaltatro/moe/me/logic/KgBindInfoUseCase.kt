/*
 * Requests a user's bind status from UserApi.getBindStatus with userid and token, returning the
 * raw ApiResponse for callers such as BindInfoWithMobileUseCase to inspect.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.common.login.RequestSigner
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.KGBindInfoEntity
import io.reactivex.Observable

class KgBindInfoUseCase(private val api: UserApi) : BaseUseCase<ApiResponse<KGBindInfoEntity>, KgBindInfoUseCase.KgBindInfoParams>() {

    class KgBindInfoParams(val userId: String, val token: String)

    override fun buildObservable(params: KgBindInfoParams): Observable<ApiResponse<KGBindInfoEntity>> {
        /**
         * The plain map is sent alongside its signed form, so both reach getBindStatus.
         */
        val map = mapOf("userid" to params.userId, "token" to params.token)
        /**
         * RequestSigner.signedParams derives the signed form from these same two entries.
         */
        val signedMap = RequestSigner.signedParams(map)
        return api.getBindStatus(signedMap as Map<String, Any>, map)
    }

}
