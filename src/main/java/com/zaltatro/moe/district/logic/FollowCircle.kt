/*
 * Builds the request that follows or unfollows one circle: the circle id and a 1/0 flag go into a
 * map, SecureTokenUtil.token signs it, and CommunityApi.attendBlock returns the observable that
 * this use case emits.
 */
package com.zaltatro.moe.district.logic

import android.arch.lifecycle.Lifecycle

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.AutoDisposeUseCase
import com.zaltatro.moe.community.api.CommunityApi

import io.reactivex.Observable

import java.util.LinkedHashMap

class FollowCircle(
    private val api: CommunityApi,
    lifecycle: Lifecycle
) : AutoDisposeUseCase<ResponseWrapper<Any>, FollowCircle.Params>(lifecycle) {

    override fun buildObservable(params: Params): Observable<ResponseWrapper<Any>> {
        // LinkedHashMap keeps the two keys in insertion order when the map is handed to the
        // signer.
        val map = LinkedHashMap<String, String>()
        map["block_id"] = params.circleId
        map["attend_status"] = if (params.follow) "1" else "0"
        val signMap = SecureTokenUtil.token(map)
        return api.attendBlock(signMap)
    }

    class Params(val circleId: String, val follow: Boolean)
}
