/*
 * Holds three optional size variants of one cropped image, each left null until set.
 */
package com.zaltatro.moe.community.entity

import com.zaltatro.common.util.BaseModel

class AutoCropImageArrayEntity : BaseModel() {

    var small: AutoCropImageEntity? = null

    var middle: AutoCropImageEntity? = null

    var large: AutoCropImageEntity? = null
}
