/*
 * Builds the request that switches the collect state of an object. The status, object type and id
 * go into a map, which is passed through SecureTokenUtil.token and posted through
 * CommentApi.collectComment.
 */
package com.zaltatro.moe.common.request

import android.util.ArrayMap
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.common.api.CommentApi
import io.reactivex.Observable

class CollectUseCase(

        private val api: CommentApi
) : BaseUseCase<ResponseWrapper<Any>, CollectUseCase.CollectParams>() {

    override fun buildObservable(params: CollectParams): Observable<ResponseWrapper<Any>> {
        val map = ArrayMap<String, Any>()

        map["status"] = params.status
        map["obj_type"] = params.objType
        map["obj_id"] = params.id

        val param = SecureTokenUtil.token(map)
        return api.collectComment(param)
    }

    class CollectParams(val status:Int, val objType:Int, val id:String) {
        companion object {
            /**
             * @param cur 当前状态
             */
            fun create(cur: Boolean, objType: Int, id: String): CollectParams {
                // Sends the state to switch to, not the current one: cur true gives status 0, and
                // cur false gives status 1.
                val status = if (cur) 0 else 1
                return CollectParams(status, objType, id)
            }
        }
    }

}
