/*
 * Defines a view that receives the gift list and a money entity, and a presenter that loads that
 * list and submits a ReplyTarget.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.plan.entity.GiftEntity
import com.zaltatro.moe.plan.entity.ReplyTarget

/**
 * 数据加载与提交契约
 */
interface PlanDataContract {
    interface PlanDataView {
        fun onPlanListLoaded(list: List<GiftEntity>?)
        fun onMoneyLoaded(money: MoneyEntity?)
    }

    interface PlanDataPresenter {
        fun loadPlanList()
        fun submitPlan(param: ReplyTarget)
        fun release()
    }
}
