package com.zaltatro.moe.community.entity

import com.zaltatro.common.util.BaseModel

/**
 * One size of an automatically cropped image.
 */
class AutoCropImageEntity : BaseModel()
