/*
 * Fetches the hot post list through CommunityApi.getHotPostsPerHour. The NoParams argument is
 * unused, so each execution makes the same parameterless request.
 */
package com.zaltatro.moe.community.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.HotPostEntity
import io.reactivex.Observable

class HotPostListUseCase(private val api: CommunityApi) : ObserverUseCase<ResponseWrapper<HotPostEntity>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<HotPostEntity>> {
        return api.getHotPostsPerHour()
    }
}
