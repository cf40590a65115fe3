/*
 * Requests user detail through UserApi.getUserInfoH5, sending a signed parameter map with the
 * plain one, as KgBindInfoUseCase does.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.common.login.RequestSigner
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.KGUserDetailEntity
import io.reactivex.Observable

class KgUserDetailUseCase(private val api: UserApi) : BaseUseCase<ApiResponse<KGUserDetailEntity>, KgUserDetailUseCase.UserDetailParams>() {

    class UserDetailParams(val userId: String, val token: String)

    override fun buildObservable(params: UserDetailParams): Observable<ApiResponse<KGUserDetailEntity>> {
        /**
         * plat is fixed at 1 while userid and token come from the params; one map feeds both the
         * signing and the plain argument.
         */
        val map = mapOf("plat" to 1, "userid" to params.userId, "token" to params.token)
        val signedMap = RequestSigner.signedParams(map)
        return api.getUserInfoH5(signedMap as Map<String, Any>, map)
    }

}
