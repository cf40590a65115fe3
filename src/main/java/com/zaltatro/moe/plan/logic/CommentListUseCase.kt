/*
 * Loads a page of comment replies: buildObservable turns Params into a query map and calls
 * CommentApi.listReplies, and HotReplyMapper reshapes the HotReplyListEntity wrapper into one
 * holding only the reply list, keeping status code and message.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.common.entity.HotReplyListEntity
import io.reactivex.Observable
import io.reactivex.functions.Function

class CommentListUseCase(private val api: CommentApi)
    : BaseUseCase<ResponseWrapper<List<CommReplyEntity>>, CommentListUseCase.Params>() {

    /**
     * Each field except objId is always sent under its snake_case query key, and objId is
     * optional.
     */
    class Params(
            val objType: Int,
            val objId: String?,
            val level: Int,
            val pageSize: Int,
            val isGood: Int,
            val orderType: Int,
            val filterUserId: Int,
            val replyType: Int)

    object HotReplyMapper : Function<ResponseWrapper<HotReplyListEntity>, ResponseWrapper<List<CommReplyEntity>>> {
        override fun apply(t: ResponseWrapper<HotReplyListEntity>)
                : ResponseWrapper<List<CommReplyEntity>> {
            return extractReplies(t)
        }

        private fun extractReplies(result: ResponseWrapper<HotReplyListEntity>)
                : ResponseWrapper<List<CommReplyEntity>> {
            // On success the reply list is lifted out of data, and it is null when data is null;
            // otherwise data is dropped, so a failure carries only status and message.
            if (result.isSuccess()) {
                return ResponseWrapper<List<CommReplyEntity>>(
                        result.statusCode, result.message, result.data?.list)
            }
            return ResponseWrapper<List<CommReplyEntity>>(
                    result.statusCode, result.message, null)
        }
    }

    override fun buildObservable(params: Params)
            : Observable<ResponseWrapper<List<CommReplyEntity>>> {
        // Typed as Map<String, Any> so the String obj_id can be added beside the Int values.
        val query = mutableMapOf<String, Any>(
                "order_type" to params.orderType,
                "is_good" to params.isGood,
                "filter_user_id" to params.filterUserId,
                "obj_type" to params.objType,
                "level" to params.level,
                "page_size" to params.pageSize,
                "reply_type" to params.replyType
        )
        // A null objId leaves obj_id out of the request instead of sending a null.
        if (params.objId != null) {
            query.put("obj_id", params.objId)
        }
        return api.listReplies(query).map(HotReplyMapper)
    }
}
