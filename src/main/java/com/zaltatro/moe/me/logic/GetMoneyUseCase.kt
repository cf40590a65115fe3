/*
 * A use case with no parameters whose observable is the UserApi.getMoney response, a
 * ResponseWrapper holding a MoneyEntity. Running it is left to ObserverUseCase.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.MoneyEntity
import io.reactivex.Observable

class GetMoneyUseCase(private val api: UserApi) : ObserverUseCase<ResponseWrapper<MoneyEntity>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<MoneyEntity>> {
        return api.getMoney()
    }
}
