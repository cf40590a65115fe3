/*
 * Holds a selected song, image type and cover path for image choice; the default image_type of -1
 * leaves isLongImgType false.
 */
package com.zaltatro.moe.activity.choiceimage.entity

import com.zaltatro.moe.base.BaseEntity
import java.io.Serializable

data class MusicImgConfigEntity (
    val musicInfoEntity : MusicInfoEntity?,
    var image_type : Int = -1,
    var chooseCoverImgPath:String?,
    var isImgSetPriceModel: Boolean = false
) : BaseEntity, Serializable {
    // Fixed from the image type given at construction
    val isLongImgType : Boolean = image_type == 0
}
