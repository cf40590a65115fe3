package com.zaltatro.moe.plan.entity

/**
 * Holds a single, non-null WishPhotoDetailEntity.
 */
class WishPhotoDetailHolder (
    val detail:WishPhotoDetailEntity
) {}
