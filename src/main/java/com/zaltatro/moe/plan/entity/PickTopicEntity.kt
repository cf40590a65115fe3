/*
 * Holds one pick topic's brand, image URL, name, role and id.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.base.BaseEntity

data class PickTopicEntity(val brand: String, val img_url: String, val name: String, val role: String,
                           val topic_id: Int) : BaseEntity
