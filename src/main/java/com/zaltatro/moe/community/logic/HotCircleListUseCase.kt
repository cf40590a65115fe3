/*
 * Fetches the hot circle list from CommunityApi.getBlockList. The NoParams argument is unused, so
 * every execution issues the same parameterless request.
 */
package com.zaltatro.moe.community.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.HotCircleListEntity
import io.reactivex.Observable

class HotCircleListUseCase(private val api: CommunityApi) : ObserverUseCase<ResponseWrapper<HotCircleListEntity>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<HotCircleListEntity>> {
        return api.getBlockList()
    }
}
