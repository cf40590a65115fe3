/*
 * Binds one image into a drawee view, asking it to load at targetWidth and a height derived from
 * the image's stored size.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * By default the holder uses size mode 1 and RGB_565 decoding.
 */
open class AutoSizePhotoViewHolder(
    itemView: View,
    private val targetWidth: Int,
    private val sizeMode: Int = 1,
    private val bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565
) : TempletBaseVH<IMoeImage>(itemView) {

    override fun initViews() {}

    override fun findViews(itemView: View) {}

    override fun bindItem(position: Int) {
        val item = data
        // A null item leaves the view as it was.
        if (item != null) {
            val dvPhoto = itemView.findViewById<FrescoDraweeView>(R.id.dv_post_detail_photo)
            val imageUrl = item.getUrl(sizeMode)
            // The same height calculation as the big-photo holder, so both holders size an image
            // alike.
            val targetHeight = MoeImage.calculateHeight(item, targetWidth, sizeMode)
            dvPhoto.setImageUrlWithSizeAndConfig(imageUrl, targetWidth, targetHeight, bitmapConfig)
        }
    }
}
