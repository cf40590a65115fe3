package com.zaltatro.moe.common.entity

import com.zaltatro.moe.base.BaseEntity

import java.util.ArrayList

/**
 * @description 热门回复列表
 */
data class HotReplyListEntity(val list: ArrayList<CommReplyEntity>?): BaseEntity
