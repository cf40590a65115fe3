package com.zaltatro.moe.plan.entity

/**
 * Holds a single, non-null PlanEntity2.
 */
class WishPhotoDetailHolder (
    val detail:PlanEntity2
) {}
