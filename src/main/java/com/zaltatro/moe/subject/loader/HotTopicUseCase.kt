/*
 * Use case for the per-hour hot topic request. Its no-parameter build step returns the api's
 * Observable as it is, with no mapping added.
 */
package com.zaltatro.moe.subject.loader

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.subject.api.TopicApi
import io.reactivex.Observable

class HotTopicUseCase(private val api: TopicApi) :
    ObserverUseCase<ResponseWrapper<IndexEntity.Topic>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<IndexEntity.Topic>> {
        return api.loadHotTopicPerHour()
    }
}
