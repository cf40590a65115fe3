/*
 * Binds a mobile number. The three parameters go into an insertion-ordered map, ApiSigner adds a
 * signature, and the signed map is passed to UserApi.kgMobileBind.
 */
package com.zaltatro.moe.me.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable
import java.util.LinkedHashMap

class BindMobileUseCase(private val api : UserApi) : BaseUseCase<ResponseWrapper<Any>, BindMobileUseCase.BindParams>() {

    override fun buildObservable(params: BindParams): Observable<ResponseWrapper<Any>> {
        // Insertion order is kept, so the signer sees kg_user_id, mobile, bind_type in that order.
        val map = LinkedHashMap<String, Any?>()
        map["kg_user_id"] = params.kgUserId
        map["mobile"] = params.mobile
        map["bind_type"] = params.type
        val signedMap = ApiSigner.addSignatureMap(map)
        return api.kgMobileBind(signedMap)
    }

    class BindParams(internal val kgUserId: String, internal val mobile: String, internal val type: Int) {
        companion object
    }
}
