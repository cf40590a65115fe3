/*
 * Fetches the user's application record for one certification type by passing the user id and type
 * from Params straight to UserApi.getThreeCertApply, returning the wrapped response as the use
 * case's Observable.
 */
package com.zaltatro.moe.authentication.logic

import com.zaltatro.moe.authentication.entity.AuthApplicationInfoEntity
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable

class AuthApplicationInfoUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<AuthApplicationInfoEntity>, AuthApplicationInfoUseCase.Params>() {
    override fun buildObservable(params: Params): Observable<ResponseWrapper<AuthApplicationInfoEntity>> {
        return api.getThreeCertApply(params.userId, params.type)
    }

    /**
     * Both fields go to the API unchanged.
     */
    class Params(val userId: String, val type: Int)
}
