/*
 * Extends the auto-sized photo holder by marking images that have not passed audit. After the base
 * bind, a cover icon for CoverImage or a general icon otherwise is set as the drawee's overlay,
 * centered and scaled down to fit.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.View
import com.facebook.drawee.drawable.ScaleTypeDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.CoverImage
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.widget.FrescoDraweeView

class PostDetailPhotoViewHolder(
    itemView: View,
    targetWidth: Int,
    sizeMode: Int,
    bitmapConfig: Bitmap.Config
) : AutoSizePhotoViewHolder(itemView, targetWidth, sizeMode, bitmapConfig) {

    private val dvPostDetailPhoto: FrescoDraweeView
        get() = itemView.findViewById(R.id.dv_post_detail_photo)

    override fun bindItem(position: Int) {
        super.bindItem(position)
        // Data that is not a PostImage leaves the overlay untouched.
        val data = data as? PostImage
        if (data != null) {
            var decorator: ScaleTypeDrawable? = null
            if (!data.isAudited) {
                val rejectedDrawable = ContextCompat.getDrawable(
                    context,
                    if (data is CoverImage) R.drawable.ic_cover_rejected else R.drawable.ic_image_rejected
                )
                decorator = ScaleTypeDrawable(rejectedDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
            }
            // Passing null for audited images clears a badge left on this reused view by an
            // earlier bind.
            dvPostDetailPhoto.hierarchy.setOverlayImage(decorator)
        }
    }
}
