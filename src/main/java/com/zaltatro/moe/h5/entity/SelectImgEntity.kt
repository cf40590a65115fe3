/*
 * Describes an image selection request, where rightImgW and rightImgH read the nullable sizes as
 * plain values and turn null into 0.
 */
package com.zaltatro.moe.h5.entity

import com.zaltatro.moe.base.BaseEntity

data class SelectImgEntity(val type: String?,
                           val imgW: Int? = 0,
                           val imgH: Int?,
                           val autoCrop: Boolean = false) : BaseEntity {
    val rightImgW
        get() = imgW ?: 0

    val rightImgH
        get() = imgH ?: 0
}
