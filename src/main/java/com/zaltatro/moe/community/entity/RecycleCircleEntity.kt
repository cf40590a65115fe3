/*
 * Describes a circle entry with image url, name, description, group id and top posts, all nullable
 * and serializable.
 */
package com.zaltatro.moe.community.entity

import com.zaltatro.moe.base.BaseEntity
import java.io.Serializable

data class RecycleCircleEntity(var img_url: String?, var name: String?, var description: String?, var group_id: String?, var top_post: List<CmyInfoHotEntity>?) : BaseEntity, Serializable
