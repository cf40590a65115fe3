/*
 * A function object that returns the response's data list unchanged, null included, so it can
 * serve as a result mapper.
 */
package com.zaltatro.moe.common.helper

import com.zaltatro.moe.base.ResponseWrapper

/**
 * 直接返回响应中的列表数据
 */
class ListDataMapper<T> : (ResponseWrapper<List<T>>) -> List<T>? {

    override fun invoke(response: ResponseWrapper<List<T>>): List<T>? {
        return response.data
    }
}
