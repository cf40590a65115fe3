/*
 * Converts cover-photo setting items into work image files for upload, one file per photo in the
 * same order: a local file wins over a remote url, and only paid custom photos get the given
 * retail price plus their positive level.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.community.entity.MoePlanWorkImageFile
import com.zaltatro.moe.community.entity.PostImage

import java.util.ArrayList

fun Collection<WishPhotoSettingItem.CoverPhoto>.toImageFiles(retailPrice: String): ArrayList<MoePlanWorkImageFile> {
    return mapTo(ArrayList(size)) { photo ->
        MoePlanWorkImageFile().also { workImage ->
            val photoFile = photo.file
            // A local file path is used when present, so the remote url and size are only copied
            // for photos without a file.
            if (photoFile != null) {
                workImage.filePath = photoFile.absolutePath
            } else {
                workImage.postImage = PostImage().apply {
                    path = photo.url
                    size = photo.size
                }
            }
            // Free photos and non-custom cover photos keep no price or level; a level of 0 or
            // below leaves fansLevel at its default while the price is still set.
            if (photo is WishPhotoSettingItem.CustomPhoto && !photo.isFree) {
                if (photo.level > 0) {
                    workImage.fansLevel = photo.level
                }
                workImage.price = retailPrice
            }
        }
    }
}
