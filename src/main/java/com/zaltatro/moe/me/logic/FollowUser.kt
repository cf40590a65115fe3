/*
 * Follows or unfollows a user through UserApi, as a use case disposed along with the given
 * lifecycle.
 */
package com.zaltatro.moe.me.logic

import android.arch.lifecycle.Lifecycle
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.AutoDisposeUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable

class FollowUser(private val api: UserApi, lifecycle: Lifecycle) : AutoDisposeUseCase<ResponseWrapper<Any>, FollowUser.FollowParams>(lifecycle) {

    override fun buildObservable(params: FollowParams)
            : Observable<ResponseWrapper<Any>> {
        // LinkedHashMap keeps insertion order, so fans_user_id (the current user) comes before
        // focus_user_id (the target) when SecureTokenUtil.token signs the map.
        val m = LinkedHashMap<String, String>()
        m["fans_user_id"] = params.curUserId
        m["focus_user_id"] = params.userId
        // When follow is true, followUserRx is called; when it is false, cancelFocus is called
        // with the same signed parameters.
        return if (params.follow) {
            api.followUserRx(SecureTokenUtil.token(m))

        } else {
            api.cancelFocus(SecureTokenUtil.token(m))
        }
    }

    class FollowParams internal constructor(internal val userId: String,
                                            internal val curUserId: String,
                                            internal val follow: Boolean)
}
