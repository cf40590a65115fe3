/*
 * Exposes user requests (level medals, follow, profile, recommendations, sign-in, follow status)
 * as static calls for Java code. Each call goes through CoroutineAutoDispose, which binds the
 * request to the given View or Lifecycle and routes the response to the caller's callback. Some
 * requests first build an ordered parameter map and pass it through SecureTokenUtil.token before
 * it reaches the UserApi service.
 */
package com.zaltatro.moe.common.kotlin.coroutines

import android.arch.lifecycle.Lifecycle
import android.view.View
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.LevelCache
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.SignInfoEntity
import com.zaltatro.moe.me.entity.SignSuccessEntity
import com.zaltatro.moe.me.entity.level.LevelImgEntity
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.user.MoeUserDao

object MoeCoroutineApi {
    /**
     * NONE skips synchronization, so the service is created on first access without locking.
     */
    private val api by lazy(LazyThreadSafetyMode.NONE) {
        createService(UserApi::class.java)
    }
    @JvmStatic
    fun loadUserLevelImg(mLifecycle: Lifecycle) {
        // Only a non-null, successful response updates MyApplication.levelImgEntity and is
        // persisted through LevelCache; failures are dropped silently.
        CoroutineAutoDispose.autoDispose(mLifecycle, object : ResultCallback<LevelImgEntity> {
            override fun onResult(response: ResponseWrapper<LevelImgEntity>?) {
                if (response != null && response.isSuccess()) {
                    MyApplication.levelImgEntity = response.data
                    LevelCache.saveLevel()
                }
            }
        }, ::getUserLevelImgApi)
    }

    suspend fun getUserLevelImgApi(): ResponseWrapper<LevelImgEntity> = api.getUserLevelMedalImgs()

    @JvmStatic
    fun followUser(mView: View, userId: String?, callback: UiGeterCallback?) {
        CoroutineAutoDispose.autoDispose(mView, callback) {
            val paramsMap = LinkedHashMap<String, String>()
            paramsMap["fans_user_id"] = MoeUserDao.getUserID()
            // A null or empty userId is sent as an empty string, not omitted.
            paramsMap["focus_user_id"] = if (userId.isNullOrEmpty()) "" else userId
            api.followUser(SecureTokenUtil.token(paramsMap))
        }
    }

    @JvmStatic
    fun fetchUserProfile(mView: View, userId: String?) {
        // The cast to UiGeterCallback? picks one of the two autoDispose overloads; a bare null
        // would be ambiguous. The response is not delivered anywhere.
        CoroutineAutoDispose.autoDispose(mView, null as UiGeterCallback?) {
            api.maskUser(userId.orEmpty())
        }
    }

    @JvmStatic
    fun loadRecommendCareUsers(mLifecycle: Lifecycle, userId: String?, callback: ResultCallback<List<RecommendCareUserEntity>>?) {
        CoroutineAutoDispose.autoDispose(mLifecycle, callback) {
            // userId is passed through unchanged and may be null.
            api.followRecommendTop(userId)
        }
    }

    @JvmStatic
    fun loadSignInfo(mLifecycle: Lifecycle, callback: ResultCallback<SignInfoEntity>?) {
        CoroutineAutoDispose.autoDispose(mLifecycle, callback) {
            api.checkUserFirstSign()
        }
    }

    @JvmStatic
    fun signIn(view: View, callback: ResultCallback<SignSuccessEntity>?) {
        CoroutineAutoDispose.autoDispose(view, callback) {
            // The token is built from an empty map, since sign-in sends no parameters.
            api.daySignTask(SecureTokenUtil.token(LinkedHashMap()))
        }
    }

    @JvmStatic
    fun loadFollowStatus(userIds: String?, view: View, callback: ResultCallback<Any>?) {
        // A null or empty id list returns before anything is launched, so the callback is never
        // called.
        if (userIds.isNullOrEmpty()) return
        val params = LinkedHashMap<String, String>()
        params["follow_user_ids"] = userIds
        CoroutineAutoDispose.autoDispose(view, callback) {
            api.focusBatch(SecureTokenUtil.token(params))
        }
    }
}
