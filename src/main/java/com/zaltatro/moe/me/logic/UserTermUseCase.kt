/*
 * Sends a user id and term to UserApi.makeUserBlack as a signed string map.
 */
package com.zaltatro.moe.me.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable
import java.util.LinkedHashMap

class UserTermUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<Any>, UserTermUseCase.UserTermParams>() {

    /**
     * term defaults to 0 when the caller omits it.
     */
    class UserTermParams(val userId: String, val term: Int = 0)

    override fun buildObservable(params: UserTermParams): Observable<ResponseWrapper<Any>> {
        /**
         * Both values become strings and are inserted in order, user_id then term, before signing.
         */
        val map = LinkedHashMap<String, String>().apply {
            put("user_id", params.userId)
            put("term", params.term.toString())
        }.let { ApiSigner.signParams(it, null) }
        return api.makeUserBlack(map)
    }

}
