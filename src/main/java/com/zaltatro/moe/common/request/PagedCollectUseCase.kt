/*
 * Fetches one page of collected items of one object type and parses it into a list of
 * TypedDataEntity of the caller's class. The API returns the raw body, and this class parses it
 * with Gson against a parameterized type built once from cls, because T alone is erased at
 * runtime. The result is then emitted like any other use case result.
 */
package com.zaltatro.moe.common.request

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.TypedDataEntity
import io.reactivex.Observable

class PagedCollectUseCase<T>(
        private val api: CommentApi,
        cls: Class<T>
) : BaseUseCase<ResponseWrapper<List<TypedDataEntity<T>>>, PagedCollectUseCase.PagedParams>() {
    class PagedParams(val pageIndex: Int, val pageSize: Int, val objType: Int)

    private val gson = GsonUtils.getGson()
    /**
     * Built once at construction and reused for every page request.
     */
    private val type = GsonUtils.buildParameterizedType(
            ResponseWrapper::class.java,
            List::class.java,
            TypedDataEntity::class.java,
            cls
    )


    override fun buildObservable(params: PagedParams): Observable<ResponseWrapper<List<TypedDataEntity<T>>>> {
        val map = mapOf(
            "page_index" to  params.pageIndex,
            "page_size" to  params.pageSize,
            "obj_type" to  params.objType

        )
        /**
         * An empty body gives a default-constructed ResponseWrapper instead of passing an empty
         * string to Gson.
         */
        return api.getCollects(map).map { responseBody ->
                val str = responseBody.string()
                if(str.isNullOrEmpty()) ResponseWrapper<List<TypedDataEntity<T>>>()
                else gson.fromJson<ResponseWrapper<List<TypedDataEntity<T>>>>(str, type)
            }
    }
}
