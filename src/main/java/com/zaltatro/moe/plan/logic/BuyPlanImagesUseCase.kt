/*
 * Builds the request for buying a whole plan or chosen images in it. Callers make parameters only
 * through the two factory methods; buildObservable turns them into a map, passes it through
 * SecureTokenUtil.token and sends the result with PlanApi.buyImg.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishPhotoDetailData
import io.reactivex.Observable
import java.util.Collections

/**
 * 购买计划/图片 UseCase
 */
class BuyPlanImagesUseCase(
    private val api: PlanApi
) : BaseUseCase<ResponseWrapper<WishPhotoDetailData>, BuyPlanImagesUseCase.BuyParams>() {
    
    /**
     * The constructor is private, so buyType is always 0 (plan, no images) or 1 (listed images),
     * as set by the factory.
     */
    class BuyParams private constructor(
        val planId: String,
        val imgIds: Collection<String>,
        val buyType: Int
    ) {
        companion object Factory {
            fun of(planId: String): BuyParams {
                // With the empty list, img_ids is sent as an empty string.
                return BuyParams(planId, Collections.emptyList(), 0)
            }
            
            fun ofImages(planId: String, imgIds: Collection<String>): BuyParams {
                return BuyParams(planId, imgIds, 1)
            }
        }
    }
    
    override fun buildObservable(params: BuyParams): Observable<ResponseWrapper<WishPhotoDetailData>> {
        val args = mutableMapOf<String, Any?>()
        args["train_id"] = params.planId
        // For example, ids ["a", "b"] become "a,b".
        args["img_ids"] = params.imgIds.joinToString(",")
        args["buy_type"] = params.buyType
        return api.buyImg(SecureTokenUtil.token(args))
    }
}
