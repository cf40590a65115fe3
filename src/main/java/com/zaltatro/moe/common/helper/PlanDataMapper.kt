/*
 * Pulls the list out of a ListResult payload; the result is null when either the data or its list
 * is null.
 */
package com.zaltatro.moe.common.helper

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.plan.entity.ListResult

/**
 * 返回响应数据中的列表
 */
class PlanDataMapper<T, Q : ListResult<T>?> : (ResponseWrapper<Q>) -> List<T>? {

    override fun invoke(response: ResponseWrapper<Q>): List<T>? {
        return response.data?.list
    }
}
