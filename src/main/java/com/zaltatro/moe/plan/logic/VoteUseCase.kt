/*
 * Casts a vote on a plan. The plan id and vote index go into an ordered string map, which is
 * passed through SecureTokenUtil.token and then sent with PlanApi.voteTrain.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.LollyBalance
import io.reactivex.Observable

/**
 * 投票 UseCase
 */
class VoteUseCase(
    private val api: PlanApi
) : BaseUseCase<ResponseWrapper<LollyBalance>, VoteUseCase.VoteParams>() {
    
    class VoteParams(
        val planId: String,
        val index: Int
    )
    
    override fun buildObservable(params: VoteParams): Observable<ResponseWrapper<LollyBalance>> {
        /**
         * LinkedHashMap keeps the keys in insertion order, and every value is a String, so the
         * index is converted with toString.
         */
        val map = LinkedHashMap<String, String>()
        map["train_id"] = params.planId
        map["vote_index"] = params.index.toString()
        val finalMap = SecureTokenUtil.token(map)
        return api.voteTrain(finalMap)
    }
}
