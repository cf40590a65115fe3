/*
 * Fetches bind info for one user straight from UserApi.bindInfo, already in ResponseWrapper form,
 * so no mapping step follows.
 */
package com.zaltatro.moe.me.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BindInfoEntity
import io.reactivex.Observable

class BindInfoUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<BindInfoEntity>, BindInfoUseCase.BindInfoParams>() {

    class BindInfoParams(val userId: String)

    override fun buildObservable(params: BindInfoParams): Observable<ResponseWrapper<BindInfoEntity>> {
        /**
         * The second argument is whatever ApiSigner.signParams builds from two null inputs.
         */
        return api.bindInfo(params.userId, ApiSigner.signParams(null, null))
    }

}
