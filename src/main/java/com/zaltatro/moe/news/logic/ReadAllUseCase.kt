/*
 * Builds the request that marks stranger messages read, sending only the fields ApiSigner adds to
 * an empty map.
 */
package com.zaltatro.moe.news.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.news.api.NewsApi
import io.reactivex.Observable

class ReadAllUseCase(private val api: NewsApi) : ObserverUseCase<ResponseWrapper<Any>>() {
    /**
     * The use case takes no input; NoParams is the only argument type it accepts.
     */
    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<Any>> {
        val sParams = LinkedHashMap<String, String>()
        val sParams2 = ApiSigner.addSignature(sParams)
        return api.markStrangerMessagesRead(sParams2)
    }
}
