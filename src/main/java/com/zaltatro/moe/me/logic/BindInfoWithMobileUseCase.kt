/*
 * Chains the bind-status call and, only when a mobile is bound, the user-detail call with the same
 * userId and token, then maps the outcome through BindInfoMapper.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.entity.KGUserDetailEntity
import io.reactivex.Observable

class BindInfoWithMobileUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<BindInfoEntity>, BindInfoWithMobileUseCase.BindWithMobileParams>() {

    class BindWithMobileParams(val userId: String, val token: String)

    override fun buildObservable(params: BindWithMobileParams): Observable<ResponseWrapper<BindInfoEntity>> {
        val userId = params.userId
        val token = params.token
        return KgBindInfoUseCase(api).buildObservable(KgBindInfoUseCase.KgBindInfoParams(userId, token)).flatMap {
            if (it.isSuccess()) {
                val bindInfoEntity = it.data
                // Without a bound mobile the detail request is skipped, and a response with null
                // data is emitted in its place.
                if (bindInfoEntity != null && bindInfoEntity.isMobileBound()) {
                    KgUserDetailUseCase(api).buildObservable(KgUserDetailUseCase.UserDetailParams(userId, token))
                } else {
                    Observable.just(ApiResponse<KGUserDetailEntity>(1, 0, "", null))
                }
            } else {
                // A failed bind-status reply is carried on as an error with its code and message,
                // which the mapper passes through unchanged.
                Observable.just(ApiResponse.error(it.errorCode, it.message))
            }
        }.map { BindInfoMapper.toBindInfo(it) }
    }

}
