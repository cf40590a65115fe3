/*
 * Declares the callbacks a plan detail screen implements to receive plan settings and photo
 * detail.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.plan.entity.RewardSettings

interface PlanDetailContract {

    interface PlanDetailView {

        fun showPhotoDetail(detail: WishPhotoDetailEntity)

        fun showPlanDetail(settings: RewardSettings)
    }
}
