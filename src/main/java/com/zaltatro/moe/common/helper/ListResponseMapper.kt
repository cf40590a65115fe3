/*
 * Unwraps a response's list of typed items into their payloads, and always returns a non-null
 * list.
 */
package com.zaltatro.moe.common.helper

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.common.entity.TypedDataEntity

/**
 * 取出响应列表中每项的 objData，忽略为空的项
 */
class ListResponseMapper<T> : (ResponseWrapper<List<TypedDataEntity<T>>>) -> List<T> {


    override fun invoke(response: ResponseWrapper<List<TypedDataEntity<T>>>): List<T> {
        return response.data?.let {
            if (it.isEmpty()) {
                // This return leaves invoke directly; null data falls through to the elvis and
                // also gives an empty list.
                return listOf()
            }
            val datas = ArrayList<T>(it.size)
            for (item in it) {
                // Items whose objData is null are dropped, so three items with one null payload
                // give a list of two.
                item.objData?.let { objData ->
                    datas.add(objData)
                }
            }
            return datas
        } ?: listOf()
    }
}
