/*
 * Turns a user-detail ApiResponse into a ResponseWrapper<BindInfoEntity> that holds only the
 * mobile number.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.entity.KGUserDetailEntity

internal object BindInfoMapper {

    fun toBindInfo(it: ApiResponse<KGUserDetailEntity>): ResponseWrapper<BindInfoEntity> {
        // Success gives code 0, an empty message and an entity whose mobile is null if data is
        // null; failure passes the error code and message on with no data.
        return if (it.isSuccess()) {
            val bindInfoEntity = BindInfoEntity().apply {
                bind_info = BindInfoEntity.BindInfoBean().apply {
                    mobile = it.data?.mobile
                }
            }
            ResponseWrapper(0, "", bindInfoEntity)
        } else {
            ResponseWrapper(it.errorCode, it.message, null)
        }
    }

}
