/*
 * Reports a share of an object. The type and id go into a map, which is passed through
 * SecureTokenUtil.token and posted through CommentApi.shareComment, just as CollectUseCase does
 * but without a status field.
 */
package com.zaltatro.moe.common.request

import android.util.ArrayMap
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.common.api.CommentApi
import io.reactivex.Observable

class ShareUseCase(

        private val api: CommentApi
) : BaseUseCase<ResponseWrapper<Any>, ShareUseCase.ShareParams>() {

    override fun buildObservable(params: ShareParams): Observable<ResponseWrapper<Any>> {
        val map = ArrayMap<String, Any>()

        map["obj_type"] = params.objType
        map["obj_id"] = params.id

        val param = SecureTokenUtil.token(map)
        return api.shareComment(param)
    }
    /**
     * The arguments are id then objType, the reverse order of CollectParams.
     */
    class ShareParams(val id:String, val objType:Int)
}
