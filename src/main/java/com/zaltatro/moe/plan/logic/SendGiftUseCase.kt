/*
 * Sends a gift to a target object, and optionally to a user. The parameters are put into a map,
 * passed through SecureTokenUtil.token and sent with PlanApi.sendGift; the response carries a
 * MoneyEntity.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.plan.api.PlanApi
import io.reactivex.Observable

/**
 * 赠送礼物 UseCase
 */
class SendGiftUseCase(
    private val api: PlanApi
) : BaseUseCase<ResponseWrapper<MoneyEntity>, SendGiftUseCase.SendGiftParams>() {
    
    /**
     * presentId becomes gift_id, num becomes send_num and objType becomes send_obj_type in the
     * request.
     */
    class SendGiftParams(
        val presentId: String,
        val num: Int,
        val objId: String,
        val objType: Int,
        val toUserId: String?
    )
    
    override fun buildObservable(params: SendGiftParams): Observable<ResponseWrapper<MoneyEntity>> {
        val map = mutableMapOf<String, Any?>()
        /**
         * A null toUserId is still put into the map as a key with a null value; the map is typed
         * Any? to allow this.
         */
        map["to_user_id"] = params.toUserId
        map["obj_id"] = params.objId
        map["gift_id"] = params.presentId
        map["send_num"] = params.num
        map["send_obj_type"] = params.objType
        
        return api.sendGift(SecureTokenUtil.token(map))
    }
}
