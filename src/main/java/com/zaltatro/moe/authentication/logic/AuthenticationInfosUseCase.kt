/*
 * Fetches the current user's identity list through UserApi.getIdentityList. It takes
 * ObserverUseCase's NoParams, so the presenter executes it with only an observer.
 */
package com.zaltatro.moe.authentication.logic

import com.zaltatro.moe.authentication.entity.AuthenticationInfosEntity
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable

class AuthenticationInfosUseCase(private val api: UserApi) : ObserverUseCase<ResponseWrapper<AuthenticationInfosEntity>>() {
    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<AuthenticationInfosEntity>> {
        return api.getIdentityList()
    }
}
