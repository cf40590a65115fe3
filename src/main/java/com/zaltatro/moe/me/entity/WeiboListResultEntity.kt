/*
 * Wraps one page of posts: the summary from the "info" key and the posts from the "list" key.
 * Either one may be null.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

class WeiboListResultEntity(@field:SerializedName("info") val extra: WeiboExtraInfoEntity? = null,
                            @field:SerializedName("list") val list: List<WeiboEntity>? = null
) : BaseEntity
