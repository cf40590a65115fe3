/*
 * Builds the signed request that adds a post to a favorite folder or removes it from favorites,
 * for BaseUseCase to run.
 */
package com.zaltatro.moe.favorite.presenter

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.favorite.api.FavoriteApi
import io.reactivex.Observable
import java.util.LinkedHashMap

/**
 * Description: post collect/uncollect
 */

class FavoriteToggleUseCase(private val api: FavoriteApi) : BaseUseCase<ResponseWrapper<Any>, FavoriteToggleUseCase.Params>() {

    override fun buildObservable(params: Params): Observable<ResponseWrapper<Any>> {
        val map = LinkedHashMap<String, String>()
        map.put("post_id", params.postId.toString())
        // Favoring sends status 1 with the target folder id; unfavoring sends status 0 and no
        // folder id.
        if (params.favored) {
            map.put("status", "1")
            map.put("id", params.favoriteId.toString())
        } else {
            map.put("status", "0")
        }
        val map3 = SecureTokenUtil.token(map, null)
        return api.collectPost(map3)
    }

    /**
     * favoriteId defaults to 0 and is sent only when favored is true.
     */
    class Params @JvmOverloads constructor(val postId: Int, val favored: Boolean, val favoriteId: Int = 0)
}
