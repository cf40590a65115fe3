/*
 * Mutable pair of post images and text content, edited together as one BaseEntity.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.community.entity.PostImage

data class PlanRaiseEditContentEntity(
        var images: List<PostImage>,
        var content: String
) : BaseEntity
